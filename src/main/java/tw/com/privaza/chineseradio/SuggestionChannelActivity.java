/*
 * Collects a radio channel suggestion (country, category, channel name, stream address and
 * submitter email) and posts it as a URL-encoded form over HTTPS to the radio service server.
 * onCreate fills the two spinners from parallel string arrays and styles the text fields.
 * onItemSelected stores only the category position; the country position is read from its spinner
 * at submit time. The update menu item checks the fields on the UI thread, runs the POST on a new
 * thread, and hands the result back through runOnUiThread, which shows a success dialog or a
 * failure hint in messageHint.
 */
package tw.com.privaza.chineseradio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.listener.DialogDismissListener;

import app.audio.effects.ThemeUtil;

import androidx.appcompat.app.ActionBar;
import app.ui.ActivityHost;

import util.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class SuggestionChannelActivity extends ActivityHost implements AdapterView.OnItemSelectedListener {

    /**
     * Index into both categoryNames and categoryUpdates. It starts at 0 to match the category
     * spinner's initial selection and is changed only by onItemSelected.
     */
    public int selectedCategoryIndex = 0; //默认第一分类

    public Spinner countrySpinner;
    public Spinner categorySpinner;

    public EditText channelNameEdit, channelMmsEdit, userEmailEdit;

    public String[] countryNames, categoryNames, categoryUpdates;

    public TextView messageHint;
    List<Object> channelRankingMap = new ArrayList<>();
    /**
     * Progress dialog built in onCreate with the app name, launcher icon and the please-wait
     * message.
     */
    public ProgressDialog p = null; //进度对话框

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // penaltyLog only writes a log entry, so disk or network access on this thread is reported
        // but still allowed. The submit request itself runs on a separate thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()   // or .detectAll() for all detectable problems
                .penaltyLog()
                .build());

        // The theme is applied before super.onCreate so the window and views created afterwards
        // pick it up.
        ThemeUtil.applyActivityTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel_suggestion);

        /* 设置actionbar */
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(null);

        int theme = ThemeUtil.getThemeResId(this);

        // Uses the same theme resource as the activity, so the dialog matches the screen's day or
        // night look.
        p = new ProgressDialog(this, theme);
        p.setTitle(R.string.app_name);
        p.setIcon(R.mipmap.ic_launcher);
        p.setMessage(getResources().getString(R.string.please_wait));

        countrySpinner = (Spinner) this.findViewById(R.id.spinnerCountry);
        categorySpinner = (Spinner) this.findViewById(R.id.spinnerCategory);

        channelNameEdit = (EditText) this.findViewById(R.id.editTextChannelName);
        channelMmsEdit = (EditText) this.findViewById(R.id.editTextChannelMMS);
        userEmailEdit = (EditText) this.findViewById(R.id.editTextUserEmail);

        // API 21 and newer get the Material medium text style and older devices the Holo one, on
        // all three input fields.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            channelNameEdit.setTextAppearance(this, android.R.style.TextAppearance_Material_Medium);
            channelMmsEdit.setTextAppearance(this, android.R.style.TextAppearance_Material_Medium);
            userEmailEdit.setTextAppearance(this, android.R.style.TextAppearance_Material_Medium);
        } else {
            channelNameEdit.setTextAppearance(this, android.R.style.TextAppearance_Holo_Medium);
            channelMmsEdit.setTextAppearance(this, android.R.style.TextAppearance_Holo_Medium);
            userEmailEdit.setTextAppearance(this, android.R.style.TextAppearance_Holo_Medium);
        }

        messageHint = this.findViewById(R.id.textViewMessageHint);

        Resources res = getResources();
        /*初始化国家代码*/
        res.getStringArray(R.array.countrysCode);

        /*初始化国家名称*/
        countryNames = res.getStringArray(R.array.countrysName);
        //初始化分类名称
        categoryNames = res.getStringArray(R.array.categorysName);
        // categoryUpdates supplies the value sent as CategoryName and is indexed by the same
        // position as categoryNames, so the two arrays must list categories in the same order and
        // length.
        categoryUpdates = res.getStringArray(R.array.categorysUpdate);

        // At submit, countrysCode is indexed by this spinner's position, so countrysName and
        // countrysCode must stay aligned entry for entry.
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, R.layout.spinner_itme, countryNames);  //新建并配置ArrayAapeter
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  // 设置下拉框的样式
        countrySpinner.setAdapter(countryAdapter);  // 将adapter 添加到 spinner中

        // The default country position comes from an integer resource and must be a valid index
        // into countryNames.
        int itemIndex = this.getResources().getInteger(R.integer.spinnerCountryItem);
        countrySpinner.setSelection(itemIndex);//默认选中项
        countrySpinner.setOnItemSelectedListener(this);//设置监听事件

        ArrayAdapter<String> caegoryAdapter = new ArrayAdapter<>(this, R.layout.spinner_itme, categoryNames);

        caegoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(caegoryAdapter);
        categorySpinner.setOnItemSelectedListener(this);

        int otherColor;
        // A return of 0 from isNightMode selects the day hint colour; any other value selects the
        // night colour. Only the stream address and email fields get this hint colour.
        if(AppSettings.isNightMode(getApplicationContext()) == 0) {
            otherColor = R.color.normal_other_text_color;
        } else {
            otherColor = R.color.normal_other_text_color_night;
        }
        channelMmsEdit.setHintTextColor(getResources().getColor(otherColor));
        userEmailEdit.setHintTextColor(getResources().getColor(otherColor));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        //创建菜单项
        getMenuInflater().inflate(R.menu.activity_suggestionchannel_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    //Spinner Listener
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Country changes are not stored here; onOptionsItemSelected reads
        // countrySpinner.getSelectedItemPosition() directly when submitting.
        if(parent.getId() == R.id.spinnerCountry) {
        } else if(parent.getId() == R.id.spinnerCategory) {
            selectedCategoryIndex = position;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Each failed check writes a hint to messageHint and breaks out of the switch, so no
            // request is sent. The method still ends in super.onOptionsItemSelected.
            case R.id.itemUpdate:
                try {
                    //国家代码
                    String zoneCodeId = this.getResources().getStringArray(R.array.countrysCode)[countrySpinner.getSelectedItemPosition()];
                    //分类代码
                    String categoryName = categoryUpdates[this.selectedCategoryIndex];

                    //频道名称， 播放URL地址
                    String channelName, channelMMS;
                    channelName = channelNameEdit.getText().toString().trim();
                    channelMMS = channelMmsEdit.getText().toString().trim();
                    // Only the channel name is required; an empty stream address is still sent as
                    // an empty value.
                    if(channelName.length() < 1) {
                        messageHint.setText(R.string.data_incorrect);
                        break;
                    }

                    //提交人Email
                    String userEmail = userEmailEdit.getText().toString().trim();
                    // Addresses shorter than seven characters after trimming are rejected before
                    // the pattern test.
                    if(userEmail == null || userEmail.length() < 7) { //输入不为空 并且大于7个字符
                        messageHint.setText(R.string.email_empty_hint);
                        break;
                    }

                    String checkEmailregex =  "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";

                    if(!userEmail.matches(checkEmailregex)) { //Email格式
                        messageHint.setText(R.string.email_empty_hint);
                        break;
                    }

                    //提交数据
                    Map<String, String> params = new HashMap<>();//请求参数
                    // These keys become the form field names in the request body exactly as
                    // written.
                    params.put("CountryCode", zoneCodeId);
                    params.put("CategoryName", categoryName); //分类代码
                    params.put("ChannelName", channelName); //频道名称
                    params.put("CahnnelMMS", channelMMS);   //播放地址
                    params.put("UPDEmail", userEmail);   //提交人Email

                    StringBuffer stringBuffer = new StringBuffer();

                    //转换URL参数
                    if (params != null && !params.isEmpty()) {
                        // HashMap has no fixed order, so the fields may appear in any order in the
                        // body. Each value is UTF-8 percent-encoded and followed by "&".
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            try {
                                stringBuffer.append(entry.getKey())
                                        .append("=")
                                        .append(URLEncoder.encode(entry.getValue(), "utf-8"))
                                        .append("&");
                            } catch (UnsupportedEncodingException e) {
                            }
                        }
                    }

                    // Removes the trailing "&" after the last field. The buffer cannot be empty
                    // here, because five entries were added and UTF-8 is a charset every Java
                    // runtime supports. For example, "...&UPDEmail=ab%40cd.ef&" ends as
                    // "...&UPDEmail=ab%40cd.ef".
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    System.out.println(stringBuffer.toString());
                    // The request runs off the UI thread; its answer is shown on it.
                    new Thread(() -> {
                    HttpsURLConnection con = null;
                    try {
                    //建立请求
                    URL url = new URL(this.getResources().getString(R.string.radioserviceServer) + "ChannelSuggestionInsert.aspx");
                    con = (HttpsURLConnection) url.openConnection();
                    // Connect limit is 8 seconds and read limit is 12 seconds. Exceeding either
                    // throws and ends in the catch, which shows update_fail.
                    con.setConnectTimeout(8000);//连接超时 单位毫秒
                    con.setReadTimeout(12000);//读取超时 单位毫秒

                    // getBytes uses the platform default charset, but after URL encoding the body
                    // is plain ASCII, so Content-Length equals the character count.
                    byte[] mydata = stringBuffer.toString().getBytes();
                    //Headers
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    con.setRequestProperty("Content-Length", String.valueOf(mydata.length));

                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.setRequestMethod("POST");

                    // The body is written and its stream closed before getResponseCode reads the
                    // server's status.
                    try (OutputStream out = con.getOutputStream()) {
                        out.write(mydata);
                    }

                    //返回数据
                    //处理返回数据
                    if (con.getResponseCode() == 200) {

                        // Only a 200 response has its body read; any other status shows
                        // update_fail.
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[512];
                        int len;

                        // Copies the response in 512-byte chunks. A read error is only printed, so
                        // whatever bytes arrived before it are still decoded and checked.
                        try (InputStream inStream = con.getInputStream()) {
                            while ((len = inStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, len);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        byte[] data = outputStream.toByteArray();
                        // The body is decoded as UTF-8. Success is recognised only when the text
                        // contains "UpdateSuccess"; anything else, including an empty body, shows
                        // update_fail.
                        String retContent = new String(data, "utf-8");
                        runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) return; // left before the answer came: no window to show it in
                        if(retContent != null && retContent.contains("UpdateSuccess")) {
                            int themeId = ThemeUtil.getThemeResId(this);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, themeId);
                            // The dialog cannot be dismissed by back or an outside touch, so its
                            // OK button with DialogDismissListener is the only way to close it.
                            builder.setCancelable(false);
                            builder.setTitle(getResources().getString(R.string.app_name));
                            builder.setIcon(R.mipmap.ic_launcher);
                            builder.setMessage(R.string.update_success);
                            builder.setNegativeButton(R.string.confirm_ok, new DialogDismissListener(2, this));
                            builder.show();

                        } else {
                            messageHint.setText(R.string.update_fail);
                        }
                        });
                    } else {
                        runOnUiThread(() -> messageHint.setText(R.string.update_fail));
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> messageHint.setText(R.string.update_fail));
                    } finally {
                        // disconnect runs on every path once a connection object exists, including
                        // after exceptions.
                        if (con != null) con.disconnect();
                    }
                    }).start();
                } catch (Exception e) {
                    // Catches errors raised on the UI thread while preparing the request, such as
                    // an out-of-range array index; errors inside the worker thread are handled
                    // there.
                    e.printStackTrace();
                }

                break;
            case android.R.id.home: //ActionBar 返回
                this.finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
