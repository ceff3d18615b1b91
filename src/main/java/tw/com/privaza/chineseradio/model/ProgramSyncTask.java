/*
 * Runs one of three HTTPS POST exchanges with the radio service server, chosen by mode: 0 fetches
 * the newest client message, 1 checks the channel and app versions, and any other value syncs the
 * program version. Each path builds a form-encoded body from the first entry of the
 * comma-separated country code plus a token from StreamHelper. It posts that body over a
 * connection from AlarmDao.openConnection, reads the whole reply with Okio, and stores the results
 * in Globals or in preferences through AppSettings. The optional Handler is told of results
 * through message codes 950, 960 or 502. Mode 1 compares against the channelVersion value that the
 * default mode writes.
 */
package tw.com.privaza.chineseradio.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;
import database.AlarmDao;
import resources.Globals;
import storage.PreferenceStore;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.controller.CheckChannelVer;
import app.stream.util.StreamHelper;
import util.AppSettings;

@SuppressWarnings("ALL")
public final class ProgramSyncTask implements Runnable {
    /**
     * May be null; every sendEmptyMessage call below checks it first, so the task can run without
     * anyone listening.
     */
    public final Handler handler;
    public final Context context;
    /**
     * Mode 0 and mode 1 are handled inline in run, and every other value goes to
     * syncProgramVersion.
     */
    public final int mode;

    @Override
    @SuppressWarnings("OverlyLongMethod")
    public void run() {
        switch (this.mode) {
            case 0:
                HttpsURLConnection conn1 = null;
                String result1;
                String countryCodeE;
                String countryCode;
                countryCode = AppSettings.getCountryCode(this.context);
                // Only the part before the first comma is sent, so a stored "TW,HK" sends "TW".
                countryCodeE = countryCode.split(",")[0];
                try {
                    String api = this.context.getResources().getString(R.string.radioserviceServer) + "api/ToClientMessage";
                    String azureToken = StreamHelper.buildAzureToken(context);
                    // The stored last message id for this country is posted as messageId.
                    int lastId = AppSettings.getLastMessageId(this.context, countryCodeE);

                    // Build data parameters
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("messageId", "" + lastId)
                            .appendQueryParameter("countryCode", countryCodeE)
                            .appendQueryParameter("azureToken", azureToken);

                    // Assigned before any further step so the finally block can disconnect even if
                    // writing or reading throws.
                    conn1 = AlarmDao.openConnection(api, "POST");

                    //Send request
                    byte[] postData = builder.build().getEncodedQuery().getBytes();

                    // Request properties must be set before getOutputStream starts the request, so
                    // this line has to stay above it.
                    conn1.setRequestProperty("Content-Length", String.valueOf(postData .length));

                    OutputStream os = conn1.getOutputStream();

                    os.write( postData );
                    os.flush();
                    os.close();

                    //Get Response
                    if (conn1.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                        BufferedSource source2 = Okio.buffer(Okio.source(conn1.getInputStream()));
                        Buffer buffer2 = new Buffer();
                        //noinspection StatementWithEmptyBody
                        while (source2.read(buffer2, 8192L) != -1L) ;

                        result1 = buffer2.readUtf8();

                        source2.close();
                        buffer2.skip(buffer2.size());
                        // The server answers with this exact literal when there is nothing new;
                        // any other text is parsed as a JSON array.
                        if (!result1.equals("NoClientMessage")) {
                            JSONArray myJSONArray1 =  new JSONArray(result1);

                            // Only the first element is used; an empty array throws a
                            // JSONException, which is caught below, and nothing is saved.
                            JSONObject oneObj1 = myJSONArray1.getJSONObject(0);
                            Globals.serial = oneObj1.getInt(("SERIAL"));
                            Globals.clientContext = oneObj1.getString(("Context"));
                            // Both fields must be present; their values are not used here
                            oneObj1.getString(("CountryCode"));
                            oneObj1.getString(("LST_UPD"));
                            String countryCodeE2 = oneObj1.getString(("CountryCode"));
                            // The serial is saved under the country code taken from the response,
                            // not the one sent in the request.
                            AppSettings.saveSerial(Globals.serial, this.context, countryCodeE2);

                            if (this.handler != null) {
                                // Sent only after Globals has been updated, so a handler reading
                                // Globals.serial or Globals.clientContext sees the new values.
                                this.handler.sendEmptyMessage(950);
                            }
                        } else {
                            System.out.println("---NoClientMessage");
                        }
                    }
                } catch (Exception e1) {
                    // Failures are only logged; the handler is not notified in this mode.
                    System.out.println("---client message fail: " + e1);
                    e1.printStackTrace();
                } finally {
                    if (conn1 != null){
                        conn1.disconnect();
                    }
                }

                break;
            case 1:
                HttpsURLConnection conn2 = null;
                String result2;
                PackageInfo pInfo;
                String api;
                String countryCode2;
                String azureToken2;
                Uri.Builder builder2;

                PreferenceStore sharedPref2;

                try {
                    // Supplies both the package name sent as appid and the versionName compared
                    // against the store version below.
                    pInfo = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    api = this.context.getResources().getString(R.string.radioserviceServer) + "api/ChannelVerCheckV2";
                    countryCode2 = AppSettings.getCountryCode(this.context);
                    azureToken2 = StreamHelper.buildAzureToken(context);
                    String countryCodeE3 = countryCode2.split(",")[0];

                    // Build data parameters
                    builder2 = new Uri.Builder()
                            .appendQueryParameter("countryCode", countryCodeE3)
                            .appendQueryParameter("appid", pInfo.packageName)
                            .appendQueryParameter("azureToken", azureToken2 );


                    conn2 = AlarmDao.openConnection(api, "POST");

                    //Send request
                    byte[] postData = builder2.build().getEncodedQuery().getBytes();

                    conn2.setRequestProperty( "Content-Length", String.valueOf(postData.length));

                    OutputStream os = conn2.getOutputStream();

                    os.write( postData );
                    os.flush();
                    os.close();

                    //Get Response
                    if (conn2.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                        // A break inside the try leaves the whole switch, but the finally block
                        // still runs and disconnects.
                        break;
                    }

                    // If reading the body throws, "Fail" stays here and is then handed to Gson.
                    result2 = "Fail";
                    try {
                        BufferedSource source3 = Okio.buffer(Okio.source(conn2.getInputStream()));
                        Buffer buffer3 = new Buffer();
                        //noinspection StatementWithEmptyBody
                        while (source3.read(buffer3, 8192L) != -1L);

                        result2 = buffer3.readUtf8();
                        source3.close();
                        buffer3.skip(buffer3.size());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    // Textual error replies are logged, and the check stops there without touching
                    // preferences.
                    if(result2.equalsIgnoreCase("token invalid")) {
                        System.out.println(result2);
                        break;
                    }

                    if (result2.contains("Exception")) {
                        System.out.println(result2);
                        break;
                    }

                    sharedPref2 = AppSettings.getPreferences(this.context);
                    // Defaults to 0 when the default mode has never stored a version, so any
                    // positive server version triggers message 960.
                    int chVerInternal = sharedPref2.getInt("channelVersion", 0);

                    CheckChannelVer ccv = new Gson().fromJson(result2, CheckChannelVer.class );

                    String ipLoc = ccv.getIpLocation();
                    PreferenceStore sharedPref3 = AppSettings.getPreferences(this.context);
                    sharedPref3.putString("ipLocation", ipLoc);

                    // A non-numeric progVer throws NumberFormatException, which the generic catch
                    // below logs.
                    int chVerServ = Integer.parseInt(ccv.getProgVer());
                    System.out.println(chVerInternal + "," + chVerServ);

                    if (chVerInternal < chVerServ) {
                        if (this.handler != null) {
                            this.handler.sendEmptyMessage(960);
                        }
                    }

                    String appVer = pInfo.versionName;
                    String storeVer = ccv.getStoreVer();
                    // Each dotted part is zero-padded to two digits so the strings can be compared
                    // as text, for example "1.2.10" becomes "010210" and "1.3.0" becomes "010300".
                    String[] splitA = appVer.split("\\.");
                    StringBuilder formattedVer = new StringBuilder();
                    Locale loc = Locale.getDefault();
                    for (String s:splitA)
                        formattedVer.append(String.format(loc, "%02d", Integer.parseInt(s)));
                    appVer = formattedVer.toString();

                    splitA = storeVer.split("\\.");
                    formattedVer = new StringBuilder();
                    for (String s:splitA)
                        formattedVer.append(String.format(loc, "%02d", Integer.parseInt(s)));
                    storeVer = formattedVer.toString();

                    System.out.println("---appVar:" + appVer + "," + storeVer + "," + appVer.compareTo(storeVer));

                    // With the example above, "010210" sorts before "010300", so hint 2 is stored;
                    // equal or newer app versions store 1.
                    if (appVer.compareTo(storeVer) < 0) {
                        sharedPref3 = AppSettings.getPreferences(this.context);
                        sharedPref3.putInt("appVerHint", 2);
                    } else {
                        sharedPref3 = AppSettings.getPreferences(this.context);
                        sharedPref3.putInt("appVerHint", 1);
                    }
                } catch (UnknownHostException e1) {
                    AlarmDao.resetAlarms(this.context);
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    if (conn2 != null){
                        conn2.disconnect();
                    }
                }

                break;
            default:
                this.syncProgramVersion();
                break;
        }
    }

    /**
     * Posts the country and appid to the sync endpoint and stores the returned program version as
     * channelVersion, along with ipLocation and youtubePattern, in preferences. A host lookup
     * failure resets alarms through AlarmDao, and any other exception sends 502 to the handler.
     */
    private void syncProgramVersion() {
        HttpsURLConnection conn3 = null;
        try {
            PackageInfo pInfo2 = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String api2 = this.context.getResources().getString(R.string.radioserviceServer) + "api/SyncProgramVersionV2";
            String countryCode3 = AppSettings.getCountryCode(this.context);
            String azureToken3 = StreamHelper.buildAzureToken(context);
            String countryCodeE4 = countryCode3.split(",")[0];

            // Build data parameters
            Uri.Builder builder3 = new Uri.Builder()
                    .appendQueryParameter("countryCode", countryCodeE4)
                    .appendQueryParameter("appid", pInfo2.packageName)
                    .appendQueryParameter("azureToken", azureToken3);

            conn3 = AlarmDao.openConnection(api2, "POST");

            //Send request
            byte[] postData2 = builder3.build().getEncodedQuery().getBytes();

            conn3.setRequestProperty("Content-Length", String.valueOf(postData2.length));

            OutputStream os2 = conn3.getOutputStream();

            os2.write(postData2);
            os2.flush();
            os2.close();

            //Get Response
            if (conn3.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                // Stays "Fail" if reading the body throws, which the check below treats as no
                // data.
                String result3 = "Fail";
                try {
                    BufferedSource source3 = Okio.buffer(Okio.source(conn3.getInputStream()));
                    Buffer buffer3 = new Buffer();
                    //noinspection StatementWithEmptyBody
                    while ((source3.read(buffer3, 8192L)) != -1L) ;

                    result3 = buffer3.readUtf8();
                    source3.close();
                    buffer3.skip(buffer3.size());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // Responses of "Fail" in any letter case, or replies containing "Exception", are
                // only logged, so the stored values keep their previous contents.
                if (result3.equalsIgnoreCase("Fail"))
                    System.out.println(result3);
                else if (result3.contains("Exception"))
                    System.out.println(result3);
                else {
                    CheckChannelVer ccv = new Gson().fromJson(result3, CheckChannelVer.class);
                    // This is the value that mode 1 later reads back as chVerInternal.
                    int progV = Integer.parseInt(ccv.getProgVer());
                    PreferenceStore sharedPref2 = AppSettings.getPreferences(this.context);
                    // The inner catch keeps a failed write from skipping the ipLocation and
                    // youtubePattern updates that follow.
                    try {
                        sharedPref2.putInt("channelVersion", progV);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    String ipLoc = ccv.getIpLocation();
                    PreferenceStore sharedPref3 = AppSettings.getPreferences(this.context);
                    sharedPref3.putString("ipLocation", ipLoc);

                    String youtubePattern = ccv.getPattern();
                    PreferenceStore sharedPref4 = AppSettings.getPreferences(this.context);
                    sharedPref4.putString("youtubePattern", youtubePattern);
                }
            }
        } catch (UnknownHostException e2) {
            AlarmDao.resetAlarms(this.context);
            e2.printStackTrace();
        } catch (Exception e) {
            if (this.handler != null) {
                this.handler.sendEmptyMessage(502);
            }
            e.printStackTrace();
        } finally {
            if (conn3 != null) {
                conn3.disconnect();
            }
        }
    }

    /**
     * Holds the values only; no network work starts until run is called on whatever thread
     * executes this task.
     */
    public ProgramSyncTask(Context context, Handler handler, int mode) {
        this.mode = mode;
        this.context = context;
        this.handler = handler;
    }
}
