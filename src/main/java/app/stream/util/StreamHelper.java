package app.stream.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.media.session.j_2;
import android.support.v4.media.session.MultiOwnerHandler;
import android.util.Base64;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.util.Util;

import okio.Buffer;
import okio.BufferedSource;

import com.czt.mp3recorder.util.LameUtil;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;

import app.audio.effects.BankHostVerifier;
import app.audio.effects.RadioMediaPlayer;

import storage.PreferenceStore;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.grandcentrix.tray.core.TrayException;
import net.grandcentrix.tray.core.TrayItem;

import cookie.CookieStore;

import okio.Okio;

import org.json.JSONObject;

import database.AlarmDao;

import okhttp3.Request;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Headers;
import okhttp3.ConnectionSpec;
import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import com.permissionx.guolindev.dialog.PermissionMapKt;
import com.permissionx.guolindev.request.BaseTask;
import com.permissionx.guolindev.request.PermissionBuilder;

import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import tw.com.privaza.chineseradio.WelcomeActivity;
import tw.com.privaza.chineseradio.controller.ClientStreamInfoTemp;
import tw.com.privaza.chineseradio.controller.EncryToken;
import tw.com.privaza.chineseradio.controller.RadioService;
import tw.com.privaza.chineseradio.model.CheckLastUpdateRunnable;
import tw.com.privaza.chineseradio.model.MessageTask;
import tw.com.privaza.chineseradio.model.ProgramSyncTask;
import tw.com.privaza.chineseradio.model.RadioUrlTask;

import config.AppConfig;

import util.AppSettings;

/**
 * Holds two untyped slots whose meaning depends on the constructor used. Permission splitting
 * expects an activity (FragmentActivity) in first or a fragment in second. Settings storage expects a Context
 * in first. The record queue expects an ArrayDeque in first and a RadioMediaPlayer in second.
 * appendNode treats first and second as the head and tail of a linked list. scheduleStartupTasks
 * expects a Context in first and a Handler in second. The static stream helpers use neither slot.
 */
public final class StreamHelper {
    /**
     * The first slot. In the record queue it holds the ArrayDeque that enqueuePcm and
     * encodeQueuedPcm both synchronize on, so that deque is the lock shared by the producer and
     * consumer threads.
     */
    public Object first;
    /**
     * The second slot. In the record queue it is the RadioMediaPlayer that supplies the channel
     * count, the MP3 buffer and the output stream. In appendNode it is the current tail node.
     */
    public Object second;

    /**
     * Stores both slots as given, with no type check. A slot of the wrong type only shows up
     * later, as a ClassCastException at the point where a method casts it.
     */
    public StreamHelper(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /*-------------------------------------------Stream-------------------------------------------*/

    public static void fetchCrhkUrl(Context context, String urlStr, Handler serviceHandler, int requestCode){
        // Stays null until openConnection returns, so the finally block disconnects only a
        // connection that was actually opened.
        HttpsURLConnection httpsURLConnection = null;
        try {
            // Nothing is sent to the server on this path and AppConfig.streamUrl keeps its
            // previous value.
            if (urlStr == null) {
                // the finally block sends requestCode
                return;
            }
            // The path is appended directly to the radioserviceServer resource with no separator
            // added, so the resource value has to end with one.
            String domain = "api/DecodeCRHKUrl";
            String urlString = context.getResources().getString(R.string.radioserviceServer) + domain;
            httpsURLConnection = AlarmDao.openConnection(urlString, "POST");
            // The token and the encoded URL each call loadCipherKeys separately, and each picks
            // keys by the UTC weekday at the moment it runs.
            String azureToken = buildAzureToken(context);
            String urlEncode = encryptQuery(context,urlStr);
            // The body is built with getQuery, which returns the decoded query text, whereas
            // resolveStreamUrl sends getEncodedQuery. The Base64 values therefore go out here
            // without percent-encoding.
            byte[] requestByteData = new Uri.Builder()
                    .appendQueryParameter("urlEncode",urlEncode)
                    .appendQueryParameter("azureToken",azureToken)
                    .build()
                    .getQuery()
                    .getBytes();
            // The Content-Length header must be set before getOutputStream, because request
            // headers cannot change once the output stream is open.
            httpsURLConnection.setRequestProperty("Content-Length", String.valueOf(requestByteData.length));
            OutputStream outputStream = httpsURLConnection.getOutputStream();
            outputStream.write(requestByteData);
            outputStream.flush();
            outputStream.close();
            // Any status other than 200 skips decoding, which leaves AppConfig.streamUrl
            // unchanged. The handler is still notified from the finally block.
            if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //no error
                //read inputStream content by bufferSource and buffer
                try {
                    // The response is read in 8192-byte chunks into an okio Buffer until the
                    // source reports end of stream, and the whole body is then taken as one UTF-8
                    // string.
                    BufferedSource bufferedSource = Okio.buffer(Okio.source(httpsURLConnection.getInputStream()));
                    Buffer buffer = new Buffer();
                    //get stream byte and put into the buffer
                    while (bufferedSource.read(buffer, 8192) != -1) {
                    }
                    // The whole body is taken as the Base64 text that decodeAndStoreUrl expects.
                    String decodeUrl = buffer.readUtf8();
                    bufferedSource.close();
                    buffer.skip(buffer.size());
                    // This runs on the current thread before the finally block posts requestCode,
                    // so the handler always sees the streamUrl this call produced.
                    decodeAndStoreUrl(context, decodeUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (InterruptedIOException e) {
            // Restores the thread's interrupt flag, which catching InterruptedIOException would
            // otherwise hide from the caller. The finally block still posts requestCode.
            Thread.currentThread().interrupt();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            // Posted on every path: null input, non-200 status, success and exceptions alike.
            // serviceHandler must not be null, or this line throws from inside finally.
            serviceHandler.sendEmptyMessage(requestCode);
        }
    }

    /**
     * Takes the Base64 reply, decodes it to a UTF-8 string, and passes it to aesCrypt.l with the
     * weekday key and iv. The result becomes AppConfig.streamUrl. A result containing youtube is
     * handed on to fetchAndParseUrl for page extraction.
     */
    public static void decodeAndStoreUrl(Context context, String encodeString){
        try {
            // A new j_2 is built on each call, so nothing carries over between calls.
            j_2 aesCrypt = new j_2(26);
            // If loadCipherKeys returned null, reading key[0] below throws a NullPointerException,
            // which the catch turns into the loopback URL.
            String key[] = loadCipherKeys(context, aesCrypt);
            byte decodeBytes[] = Base64.decode(encodeString, Base64.NO_WRAP);
            String encodeWord = new String(decodeBytes, StandardCharsets.UTF_8);
            // The lowercased package name must equal the intentPackageName string resource. Any
            // other package always gets the loopback address, whatever the input.
            if (context.getPackageName().toLowerCase().equals(context.getString(R.string.intentPackageName))) {
                AppConfig.streamUrl = aesCrypt.l(encodeWord, key[0], key[1]);
                // The check is case-sensitive. fetchAndParseUrl then overwrites streamUrl, either
                // with the URL it extracts or with the loopback address.
                if (AppConfig.streamUrl.contains("youtube")) {
                    fetchAndParseUrl(context, AppConfig.streamUrl);
                }
            } else {
                AppConfig.streamUrl = "https://127.0.0.1";
            }
        }catch (Exception e){
            AppConfig.streamUrl = "https://127.0.0.1";
        }
    }

    /**
     * Like decodeAndStoreUrl, but the decoded text goes through aesCrypt.p and is parsed as
     * ClientStreamInfoTemp JSON. That object is stored through AppConfig.setStreamInfo before the
     * playable URL is chosen from it.
     */
    public static void parseStreamInfo(RadioService service, String encodeString){
        try {
            j_2 aesCrypt = new j_2(26);
            String key[] = loadCipherKeys(service, aesCrypt);
            byte decodeBytes[] = Base64.decode(encodeString, Base64.NO_WRAP);
            String encodeWord = new String(decodeBytes, StandardCharsets.UTF_8);
            if (service.getPackageName().toLowerCase().equals(service.getString(R.string.intentPackageName))) {
                String response =  aesCrypt.p(encodeWord, key[0], Base64.NO_WRAP, key[1]);
                // Gson returns null for empty input. setStreamInfo then receives null, and reading
                // currentPlayMMS throws, which the catch turns into the loopback URL.
                ClientStreamInfoTemp clientStreamInfoTemp = new Gson().fromJson(response, ClientStreamInfoTemp.class);
                AppConfig.setStreamInfo(clientStreamInfoTemp);
                //init AppConfig stream url
                //use currentPlayMMS to play mms stream
                if(clientStreamInfoTemp.currentPlayMMS != null){
                    AppConfig.streamUrl = clientStreamInfoTemp.currentPlayMMS;
                }else if(clientStreamInfoTemp.requestUrl != null){
                    AppConfig.streamUrl = clientStreamInfoTemp.requestUrl;
                }else{
                    AppConfig.streamUrl = "https://127.0.0.1";
                }
                if (AppConfig.streamUrl.contains("youtube")) {
                    fetchAndParseUrl(service, AppConfig.streamUrl);
                }
            } else {
                AppConfig.streamUrl = "https://127.0.0.1";
            }
        }catch (Exception e){
            AppConfig.streamUrl = "https://127.0.0.1";
        }
    }

    /**
     * Returns the Base64 (NO_WRAP) form of aesCrypt.n applied to query with the weekday key pair.
     * On an exception it returns whatever query holds at that moment, which is the original text
     * if key loading or n failed.
     */
    public static String encryptQuery(Context context,String query){
        try {
            j_2 aesCrypt = new j_2(26);
            String[] key = loadCipherKeys(context, aesCrypt);
            query = aesCrypt.n(query,key[0],key[1]);
            // The n result is turned into bytes with the platform default charset before Base64
            // encoding, and NO_WRAP keeps the output on one line.
            query = new String(Base64.encode(query.getBytes(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        }catch (Exception e){
            e.printStackTrace();
        }
        return query;
    }

    /**
     * Returns {key, iv} for the current UTC weekday, or null if any step throws. Each case takes
     * that day's EncryToken pair and runs it through the same steps: getBytes, fixKeyBytes in
     * place, Base64 decode, UTF-8 string, drop the last character, then aesCrypt.p with the two
     * navigation_drawer string resources. Only the key then also goes through j_2.i.
     */
    public static String[] loadCipherKeys(Context context, j_2 aesCrypt){
        String key[] = null;
        try {
            String keyPrefix = EncryToken.token;
            // These two resource strings are the fixed second and fourth arguments to aesCrypt.p
            // for both the key and the iv on every weekday.
            String keyInfo = context.getString(R.string.navigation_drawer_open);
            String ivInfo = context.getString(R.string.navigation_drawer_close);
            String keyStr = "",ivStr ="";
            String keyIndex = "";
            String ivIndex = "";
            // A UTC calendar means the day changes at UTC midnight, not local midnight. At 07:00
            // on a Monday in UTC+8 it is still 23:00 Sunday UTC, so the Sunday pair ky7/iv7 is
            // used.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // DAY_OF_WEEK is always one of the seven constants below, so exactly one case runs and
            // no default is needed.
            switch (cal.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    String key1 = context.getString(R.string.AESCrypt_key);
                    byte key2[] = EncryToken.ky7.getBytes();
                    fixKeyBytes(key2);
                    byte key3[] = Base64.decode(key2, Base64.NO_WRAP);
                    String key4 = new String(key3, StandardCharsets.UTF_8);
                    // Drops the final character. If the decoded string is empty, substring(0, -1)
                    // throws, and the method returns null.
                    keyIndex = key4.substring(0, key4.length() - 1);
                    keyIndex = aesCrypt.p(keyIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    // The key passes through j_2.i after aesCrypt.p. The iv below keeps the
                    // aesCrypt.p output as it is.
                    keyStr = j_2.i(keyIndex);

                    String iv1 = context.getString(R.string.AESCrypt_key);
                    byte iv2[] = EncryToken.iv7.getBytes();
                    fixKeyBytes(iv2);
                    byte iv3[] = Base64.decode(iv2, Base64.NO_WRAP);
                    String iv4 = new String(iv3, StandardCharsets.UTF_8);
                    ivIndex = iv4.substring(0, iv4.length() - 1);
                    ivStr = aesCrypt.p(ivIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    break;
                // Monday takes ky1/iv1. Tuesday to Saturday take ky2/iv2 to ky6/iv6 in order, and
                // Sunday takes the seventh pair, all with identical steps.
                case Calendar.MONDAY:
                    String key5 = context.getString(R.string.AESCrypt_key);
                    byte key6[] = EncryToken.ky1.getBytes();
                    fixKeyBytes(key6);
                    byte key7[] = Base64.decode(key6, Base64.NO_WRAP);
                    String key8 = new String(key7, StandardCharsets.UTF_8);
                    keyIndex = key8.substring(0, key8.length() - 1);
                    keyIndex = aesCrypt.p(keyIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    keyStr = j_2.i(keyIndex);

                    String iv5 = context.getString(R.string.AESCrypt_key);
                    byte iv6[] = EncryToken.iv1.getBytes();
                    fixKeyBytes(iv6);
                    byte iv7[] = Base64.decode(iv6, Base64.NO_WRAP);
                    String iv8 = new String(iv7, StandardCharsets.UTF_8);
                    ivIndex = iv8.substring(0, iv8.length() - 1);
                    ivStr = aesCrypt.p(ivIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    break;
                case Calendar.TUESDAY:
                    String key9 = context.getString(R.string.AESCrypt_key);
                    byte key10[] = EncryToken.ky2.getBytes();
                    fixKeyBytes(key10);
                    byte key11[] = Base64.decode(key10, Base64.NO_WRAP);
                    String key12 = new String(key11, StandardCharsets.UTF_8);
                    keyIndex = key12.substring(0, key12.length() - 1);
                    keyIndex = aesCrypt.p(keyIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    keyStr = j_2.i(keyIndex);

                    String iv9 = context.getString(R.string.AESCrypt_key);
                    byte iv10[] = EncryToken.iv2.getBytes();
                    fixKeyBytes(iv10);
                    byte iv11[] = Base64.decode(iv10, Base64.NO_WRAP);
                    String iv12 = new String(iv11, StandardCharsets.UTF_8);
                    ivIndex = iv12.substring(0, iv12.length() - 1);
                    ivStr = aesCrypt.p(ivIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    break;
                case Calendar.WEDNESDAY:
                    String key13 = context.getString(R.string.AESCrypt_key);
                    byte key14[] = EncryToken.ky3.getBytes();
                    fixKeyBytes(key14);
                    byte key15[] = Base64.decode(key14, Base64.NO_WRAP);
                    String key16 = new String(key15, StandardCharsets.UTF_8);
                    keyIndex = key16.substring(0, key16.length() - 1);
                    keyIndex = aesCrypt.p(keyIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    keyStr = j_2.i(keyIndex);

                    String iv13 = context.getString(R.string.AESCrypt_key);
                    byte iv14[] = EncryToken.iv3.getBytes();
                    fixKeyBytes(iv14);
                    byte iv15[] = Base64.decode(iv14, Base64.NO_WRAP);
                    String iv16 = new String(iv15, StandardCharsets.UTF_8);
                    ivIndex = iv16.substring(0, iv16.length()-1);
                    ivStr = aesCrypt.p(ivIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    break;
                case Calendar.THURSDAY:
                    String key17 = context.getString(R.string.AESCrypt_key);
                    byte key18[] = EncryToken.ky4.getBytes();
                    fixKeyBytes(key18);
                    byte key19[] = Base64.decode(key18, Base64.NO_WRAP);
                    String key20 = new String(key19, StandardCharsets.UTF_8);
                    keyIndex = key20.substring(0, key20.length()-1);
                    keyIndex = aesCrypt.p(keyIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    keyStr = j_2.i(keyIndex);

                    String iv17 = context.getString(R.string.AESCrypt_key);
                    byte iv18[] = EncryToken.iv4.getBytes();
                    fixKeyBytes(iv18);
                    byte iv19[] = Base64.decode(iv18, Base64.NO_WRAP);
                    String iv20 = new String(iv19, StandardCharsets.UTF_8);
                    ivIndex = iv20.substring(0, iv20.length()-1);
                    ivStr = aesCrypt.p(ivIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    break;
                case Calendar.FRIDAY:
                    String key21 = context.getString(R.string.AESCrypt_key);
                    byte key22[] = EncryToken.ky5.getBytes();
                    fixKeyBytes(key22);
                    byte key23[] = Base64.decode(key22, Base64.NO_WRAP);
                    String key24 = new String(key23, StandardCharsets.UTF_8);
                    keyIndex = key24.substring(0, key24.length()-1);
                    keyIndex = aesCrypt.p(keyIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    keyStr = j_2.i(keyIndex);

                    String iv21 = context.getString(R.string.AESCrypt_key);
                    byte iv22[] = EncryToken.iv5.getBytes();
                    fixKeyBytes(iv22);
                    byte iv23[] = Base64.decode(iv22, Base64.NO_WRAP);
                    String iv24 = new String(iv23, StandardCharsets.UTF_8);
                    ivIndex = iv24.substring(0, iv24.length()-1);
                    ivStr = aesCrypt.p(ivIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    break;
                case Calendar.SATURDAY:
                    String key25 = context.getString(R.string.AESCrypt_key);
                    byte key26[] = EncryToken.ky6.getBytes();
                    fixKeyBytes(key26);
                    byte key27[] = Base64.decode(key26, Base64.NO_WRAP);
                    String key28 = new String(key27, StandardCharsets.UTF_8);
                    keyIndex = key28.substring(0, key28.length()-1);
                    keyIndex = aesCrypt.p(keyIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    keyStr = j_2.i(keyIndex);

                    String iv25 = context.getString(R.string.AESCrypt_key);
                    byte iv26[] = EncryToken.iv6.getBytes();
                    fixKeyBytes(iv26);
                    byte iv27[] = Base64.decode(iv26, Base64.NO_WRAP);
                    String iv28 = new String(iv27, StandardCharsets.UTF_8);
                    ivIndex = iv28.substring(0, iv28.length()-1);
                    ivStr = aesCrypt.p(ivIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    break;
            }
            // The array is created only after a case finishes, so an exception anywhere above
            // leaves key null, and the callers then fail when they index it.
            key = new String[]{keyStr, ivStr};
        }catch (Exception e){
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Changes the array in place: every byte equal to 0x26 is replaced with 0x64 before
     * EncryToken.convertByteData runs on the same array. Callers pass fresh arrays from
     * String.getBytes, so the EncryToken strings themselves stay unchanged.
     */
    public static void fixKeyBytes(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            switch(data[i]) {
                case 0x26:
                    data[i] = 0x64;
                    break;
            }
        }
        EncryToken.convertByteData(data);
    }

    /**
     * Builds the token that fetchCrhkUrl and resolveStreamUrl send. Today's key pair is derived as
     * in loadCipherKeys, the current UTC minute is passed through aesCrypt.p, and the result is
     * Base64 encoded.
     */
    public static String buildAzureToken(Context context){
        //get timeString and encryptString
        String azureToken = "radio_service_token";
        try {
            j_2 aesCrypt = new j_2(26);
            String azureKey = context.getString(R.string.adViewUnitId);
            String keyInfo = context.getString(R.string.navigation_drawer_open);
            String ivInfo = context.getString(R.string.navigation_drawer_close);
            String keyStr = "",ivStr = "",keyIndex = "",ivIndex = "";
            // The same calendar instance both selects the weekday and supplies the time string.
            // The token's minute and its key pair therefore always come from one moment.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    String key1 = context.getString(R.string.AESCrypt_key);
                    byte key2[] = EncryToken.ky7.getBytes();
                    fixKeyBytes(key2);
                    byte key3[] = Base64.decode(key2, Base64.NO_WRAP);
                    String key4 = new String(key3, StandardCharsets.UTF_8);
                    keyIndex = key4.substring(0, key4.length() - 1);
                    keyIndex = aesCrypt.p(keyIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    keyStr = j_2.i(keyIndex);

                    String iv1 = context.getString(R.string.AESCrypt_key);
                    byte iv2[] = EncryToken.iv7.getBytes();
                    fixKeyBytes(iv2);
                    byte iv3[] = Base64.decode(iv2, Base64.NO_WRAP);
                    String iv4 = new String(iv3, StandardCharsets.UTF_8);
                    ivIndex = iv4.substring(0, iv4.length() - 1);
                    ivStr = aesCrypt.p(ivIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    // %tF %<tR formats the calendar as the ISO date followed by the 24-hour hour
                    // and minute, so the token changes every minute. It is passed with 1 as the
                    // third argument and with today's key and iv.
                    azureToken = aesCrypt.p(String.format("%tF %<tR", calendar),keyStr,1,ivStr);
                    break;
                // Monday through Saturday use ky1/iv1 through ky6/iv6, and each builds the token
                // exactly as the Sunday case does.
                case Calendar.MONDAY:
                    String key5 = context.getString(R.string.AESCrypt_key);
                    byte key6[] = EncryToken.ky1.getBytes();
                    fixKeyBytes(key6);
                    byte key7[] = Base64.decode(key6, Base64.NO_WRAP);
                    String key8 = new String(key7, StandardCharsets.UTF_8);
                    keyIndex = key8.substring(0, key8.length() - 1);
                    keyIndex = aesCrypt.p(keyIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    keyStr = j_2.i(keyIndex);

                    String iv5 = context.getString(R.string.AESCrypt_key);
                    byte iv6[] = EncryToken.iv1.getBytes();
                    fixKeyBytes(iv6);
                    byte iv7[] = Base64.decode(iv6, Base64.NO_WRAP);
                    String iv8 = new String(iv7, StandardCharsets.UTF_8);
                    ivIndex = iv8.substring(0, iv8.length() - 1);
                    ivStr = aesCrypt.p(ivIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    azureToken = aesCrypt.p(String.format("%tF %<tR", calendar),keyStr,1,ivStr);
                    break;
                case Calendar.TUESDAY:
                    String key9 = context.getString(R.string.AESCrypt_key);
                    byte key10[] = EncryToken.ky2.getBytes();
                    fixKeyBytes(key10);
                    byte key11[] = Base64.decode(key10, Base64.NO_WRAP);
                    String key12 = new String(key11, StandardCharsets.UTF_8);
                    keyIndex = key12.substring(0, key12.length() - 1);
                    keyIndex = aesCrypt.p(keyIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    keyStr = j_2.i(keyIndex);

                    String iv9 = context.getString(R.string.AESCrypt_key);
                    byte iv10[] = EncryToken.iv2.getBytes();
                    fixKeyBytes(iv10);
                    byte iv11[] = Base64.decode(iv10, Base64.NO_WRAP);
                    String iv12 = new String(iv11, StandardCharsets.UTF_8);
                    ivIndex = iv12.substring(0, iv12.length() - 1);
                    ivStr = aesCrypt.p(ivIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    azureToken = aesCrypt.p(String.format("%tF %<tR", calendar),keyStr,1,ivStr);
                    break;
                case Calendar.WEDNESDAY:
                    String key13 = context.getString(R.string.AESCrypt_key);
                    byte key14[] = EncryToken.ky3.getBytes();
                    fixKeyBytes(key14);
                    byte key15[] = Base64.decode(key14, Base64.NO_WRAP);
                    String key16 = new String(key15, StandardCharsets.UTF_8);
                    keyIndex = key16.substring(0, key16.length() - 1);
                    keyIndex = aesCrypt.p(keyIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    keyStr = j_2.i(keyIndex);

                    String iv13 = context.getString(R.string.AESCrypt_key);
                    byte iv14[] = EncryToken.iv3.getBytes();
                    fixKeyBytes(iv14);
                    byte iv15[] = Base64.decode(iv14, Base64.NO_WRAP);
                    String iv16 = new String(iv15, StandardCharsets.UTF_8);
                    ivIndex = iv16.substring(0, iv16.length() - 1);
                    ivStr = aesCrypt.p(ivIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    azureToken = aesCrypt.p(String.format("%tF %<tR", calendar),keyStr,1,ivStr);
                    break;
                case Calendar.THURSDAY:
                    String key17 = context.getString(R.string.AESCrypt_key);
                    byte key18[] = EncryToken.ky4.getBytes();
                    fixKeyBytes(key18);
                    byte key19[] = Base64.decode(key18, Base64.NO_WRAP);
                    String key20 = new String(key19, StandardCharsets.UTF_8);
                    keyIndex = key20.substring(0, key20.length() - 1);
                    keyIndex = aesCrypt.p(keyIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    keyStr = j_2.i(keyIndex);

                    String iv17 = context.getString(R.string.AESCrypt_key);
                    byte iv18[] = EncryToken.iv4.getBytes();
                    fixKeyBytes(iv18);
                    byte iv19[] = Base64.decode(iv18, Base64.NO_WRAP);
                    String iv20 = new String(iv19, StandardCharsets.UTF_8);
                    ivIndex = iv20.substring(0, iv20.length() - 1);
                    ivStr = aesCrypt.p(ivIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    azureToken = aesCrypt.p(String.format("%tF %<tR", calendar),keyStr,1,ivStr);
                    break;
                case Calendar.FRIDAY:
                    String key21 = context.getString(R.string.AESCrypt_key);
                    byte key22[] = EncryToken.ky5.getBytes();
                    fixKeyBytes(key22);
                    byte key23[] = Base64.decode(key22, Base64.NO_WRAP);
                    String key24 = new String(key23, StandardCharsets.UTF_8);
                    keyIndex = key24.substring(0, key24.length() - 1);
                    keyIndex = aesCrypt.p(keyIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    keyStr = j_2.i(keyIndex);

                    String iv21 = context.getString(R.string.AESCrypt_key);
                    byte iv22[] = EncryToken.iv5.getBytes();
                    fixKeyBytes(iv22);
                    byte iv23[] = Base64.decode(iv22, Base64.NO_WRAP);
                    String iv24 = new String(iv23, StandardCharsets.UTF_8);
                    ivIndex = iv24.substring(0, iv24.length() - 1);
                    ivStr = aesCrypt.p(ivIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    azureToken = aesCrypt.p(String.format("%tF %<tR", calendar),keyStr,1,ivStr);
                    break;
                case Calendar.SATURDAY:
                    String key25 = context.getString(R.string.AESCrypt_key);
                    byte key26[] = EncryToken.ky6.getBytes();
                    fixKeyBytes(key26);
                    byte key27[] = Base64.decode(key26, Base64.NO_WRAP);
                    String key28 = new String(key27, StandardCharsets.UTF_8);
                    keyIndex = key28.substring(0, key28.length() - 1);
                    keyIndex = aesCrypt.p(keyIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    keyStr = j_2.i(keyIndex);

                    String iv25 = context.getString(R.string.AESCrypt_key);
                    byte iv26[] = EncryToken.iv6.getBytes();
                    fixKeyBytes(iv26);
                    byte iv27[] = Base64.decode(iv26, Base64.NO_WRAP);
                    String iv28 = new String(iv27, StandardCharsets.UTF_8);
                    ivIndex = iv28.substring(0, iv28.length() - 1);
                    ivStr = aesCrypt.p(ivIndex, keyInfo, Base64.NO_WRAP, ivInfo);
                    azureToken = aesCrypt.p(String.format("%tF %<tR", calendar),keyStr,1,ivStr);
                    break;
            }
            // NO_WRAP gives a single-line string, which Uri.Builder then places into the request
            // body.
            byte encode[] = Base64.encode(azureToken.getBytes(), Base64.NO_WRAP);
            azureToken = new String(encode, StandardCharsets.UTF_8);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  azureToken;
    }

    /**
     * Requests AppConfig.url with the configured headers and records three session
     * cookies in RadioService. On HTTP 200 it then passes the response body, used as the next URL,
     * to fetchCrhkUrl. On 302 it follows the Location header by calling itself again. Message 900
     * is posted when the request cannot be made or the response cannot be handled.
     */
    public static void fetchStreamCookies(Context context, Handler serviceHandler, int requestCode){
        // Quotes are stripped from the shared static URL in place, so the cleaned value persists
        // for later calls and for the redirect recursion below.
        AppConfig.url = AppConfig.url.replace("\"", "").replace("'", "");
        // CookieStore fills this map. Its values are read below as lists of okhttp Cookie objects.
        HashMap cookies = new HashMap<>();
        String currentRequestURL = null;
        Response response;
        try {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // The socket factory and trust manager come from AppSettings. If the first trust
            // manager is not an X509TrustManager, the cast fails and the catch posts 900.
            SSLSocketFactory socketFactory = AppSettings.getSslContext().getSocketFactory();
            TrustManager trustManager = AppSettings.trustManagers[0];
            clientBuilder.sslSocketFactory(socketFactory, (X509TrustManager) trustManager);
            clientBuilder.hostnameVerifier(new BankHostVerifier());
            TimeUnit unit = TimeUnit.SECONDS;
            // callTimeout limits the whole call to 45 seconds, including any redirects that OkHttp
            // follows internally.
            clientBuilder.connectTimeout(30L, unit);
            clientBuilder.writeTimeout(45L, unit);
            clientBuilder.readTimeout(45L, unit);
            clientBuilder.callTimeout(45L, unit);
            // Three connection specs are offered. The third is built from MODERN_TLS with its TLS
            // versions and cipher suites cleared.
            ConnectionSpec[] connectionSpecs = new ConnectionSpec[3];
            connectionSpecs[0] = ConnectionSpec.CLEARTEXT;
            connectionSpecs[1] = ConnectionSpec.COMPATIBLE_TLS;
            ConnectionSpec.Builder cleartextBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
            // MODERN_TLS reports TLS, so neither guard below throws and both builder calls always
            // run.
            boolean tls = ConnectionSpec.MODERN_TLS.isTls();
            if (!tls) {
                throw new IllegalStateException("no TLS versions for cleartext connections");
            }
            // With all versions and suites enabled, the spec accepts whatever the socket itself
            // has enabled instead of a fixed list.
            cleartextBuilder.allEnabledTlsVersions();
            if (!tls) {
                throw new IllegalStateException("no cipher suites for cleartext connections");
            }
            cleartextBuilder.allEnabledCipherSuites();
            connectionSpecs[2] = cleartextBuilder.build();
            // Including CLEARTEXT is what lets AppConfig.url use plain http.
            clientBuilder.connectionSpecs(CollectionUtils.listOf(connectionSpecs));
            // OkHttp normally resolves redirects inside execute. The 302 branch below only sees a
            // 302 response that still reaches this code.
            clientBuilder.followRedirects(true);
            clientBuilder.followSslRedirects(true);
            clientBuilder.retryOnConnectionFailure(true);
            //received cookies are collected into the map
            clientBuilder.cookieJar(new CookieStore(cookies, 1));
            OkHttpClient client = clientBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            try {
                // headerNames and headerValues are parallel lists read at the same index. If
                // headerValues is shorter, an exception stops the loop, and the headers added up
                // to that point are kept.
                for (int index = 0; index < AppConfig.headerNames.size(); index++) {
                    // The placeholder name DefaultUserAgent, matched in any case, is replaced by a
                    // User-Agent header built by Util.getUserAgent from the app_name string.
                    if (((String) AppConfig.headerNames.get(index)).equalsIgnoreCase("DefaultUserAgent")) {
                        String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
                        requestBuilder.addHeader("User-Agent", userAgent);
                    } else {
                        String headerName = (String) AppConfig.headerNames.get(index);
                        String headerValue = (String) AppConfig.headerValues.get(index);
                        requestBuilder.addHeader(headerName, headerValue);
                    }
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
            requestBuilder.url(AppConfig.url);
            // execute is synchronous and blocks the calling thread until the response arrives or
            // the 45-second call timeout expires.
            response = client.newCall(requestBuilder.build()).execute();
        } catch (Exception e) {
            e.printStackTrace();
            // Setup or network failure is reported as 900, and requestCode is not posted on this
            // path.
            serviceHandler.sendEmptyMessage(900);
            return;
        }
        try {
            ResponseBody body = response.body();
            int code = response.code();
            Headers headers = response.headers();
            if (code == HttpURLConnection.HTTP_OK) {
                try {
                    // Only the first list in the map's iteration order is read. It needs at least
                    // three cookies; otherwise get(1) or get(2) throws IndexOutOfBoundsException,
                    // which sends control to the header fallback.
                    Iterator iterator = cookies.values().iterator();
                    if (iterator.hasNext()) {
                        List list = (List) iterator.next();
                        RadioService.firstCookie = String.format("%s=%s;", ((Cookie) list.get(0)).name(), ((Cookie) list.get(0)).value());
                        RadioService.secondCookie = String.format("%s=%s;", ((Cookie) list.get(1)).name(), ((Cookie) list.get(1)).value());
                        RadioService.thirdCookie = String.format("%s=%s;", ((Cookie) list.get(2)).name(), ((Cookie) list.get(2)).value());
                        // hasCookie is only ever set to true in this method and never reset, so a
                        // true left over from an earlier call also skips the fallback.
                        if (((Cookie) list.get(0)).name().contains(AppConfig.cookieName)) {
                            RadioService.hasCookie = true;
                        }
                    }
                    // An empty map, or a first cookie whose name does not contain cookieName,
                    // reaches the header fallback through this exception.
                    if (!RadioService.hasCookie) {
                        throw new IndexOutOfBoundsException("cookiesHasCookie receive fail");
                    }
                } catch (IndexOutOfBoundsException e) {
                    System.out.println(e.getMessage());
                    //fall back to the cookie response headers
                    try {
                        // The fallback needs at least three values for cookieHeaderName. Each raw
                        // header value is kept unless the pattern finds a shorter match, for
                        // example sid=abc; taken from sid=abc; Path=/ when cookieName is sid.
                        List list2 = headers.values(AppConfig.cookieHeaderName);
                        RadioService.firstCookie = (String) list2.get(0);
                        RadioService.secondCookie = (String) list2.get(1);
                        RadioService.thirdCookie = (String) list2.get(2);
                        // cookieName is inserted into the regex as is, so any regex metacharacters
                        // in it change the matching. The lazy .+? stops at the first semicolon
                        // that follows at least one character.
                        Pattern pattern = Pattern.compile(AppConfig.cookieName + ".+?;");
                        Matcher matcher2 = pattern.matcher((CharSequence) list2.get(0));
                        if (matcher2.find()) {
                            RadioService.firstCookie = matcher2.group();
                        }
                        Matcher matcher3 = pattern.matcher((CharSequence) list2.get(1));
                        if (matcher3.find()) {
                            RadioService.secondCookie = matcher3.group();
                        }
                        Matcher matcher4 = pattern.matcher((CharSequence) list2.get(2));
                        if (matcher4.find()) {
                            RadioService.thirdCookie = matcher4.group();
                        }
                        // Set even when none of the three patterns matched, in which case the raw
                        // header values stand.
                        RadioService.hasCookie = true;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                try {
                    // The body is the next URL to resolve. If reading fails, currentRequestURL
                    // stays null, and fetchCrhkUrl then posts requestCode without sending any
                    // request.
                    currentRequestURL = body.source().readUtf8();
                    body.close();
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on the same thread. fetchCrhkUrl always posts requestCode, so a 200
                // response never produces message 900.
                fetchCrhkUrl(context, currentRequestURL, serviceHandler, requestCode);
            } else if (code == 302) {
                try {
                    response.close();
                    List varList = headers.values("location");
                    if (varList.size() == 0) {
                        varList = headers.values("Location");
                    }
                    Matcher matcher = Pattern.compile("http.+").matcher((CharSequence) varList.get(0));
                    if (matcher.find()) {
                        AppConfig.url = matcher.group().trim();
                        // Recursion with the updated static URL. This method sets no depth limit,
                        // so each further 302 adds another call on the stack.
                        fetchStreamCookies(context, serviceHandler, requestCode);
                    } else {
                        serviceHandler.sendEmptyMessage(900);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    serviceHandler.sendEmptyMessage(900);
                }
            } else {
                // Any status other than 200 or 302 is reported as 900.
                response.close();
                serviceHandler.sendEmptyMessage(900);
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            serviceHandler.sendEmptyMessage(900);
        }
    }

    /**
     * Schedules a RadioUrlTask after 100 ms. Types C1 and C2 pass mode 0; every other type passes
     * mode 1 under a different tag. A null AppConfig.type throws a NullPointerException to the
     * caller.
     */
    public static void startAuthRequest(RadioService service, MultiOwnerHandler serviceHandler, int requestCode) {
        if (AppConfig.type.equals("C1") || AppConfig.type.equals("C2")) {
            RadioApplication.scheduleDelayed(new RadioUrlTask(service, serviceHandler, requestCode, 0), 100L, "getFirstAuthRunnalb");
        } else {
            RadioApplication.scheduleDelayed(new RadioUrlTask(service, serviceHandler, requestCode, 1), 100L, "getCRHKAuthRunnable");
        }
    }

    /**
     * GETs a fixed provider URL with a referer header and returns auth_data.sign["mjc_live/" + id]
     * from the JSON reply. For id mobile_can the key read is mjc_live/mobile_can. Returns null on
     * a non-200 status, a missing key or any other failure.
     */
    public static String fetchMjcSign(RadioService service , String id){
        HttpsURLConnection httpsURLConnection = null;
        try {
            String requestUrl = "https://www.mjc.mo/live/provider/?id=";
            // The id query parameter in the URL is left empty. The id argument is used only to
            // pick the key in the reply.
            httpsURLConnection = AlarmDao.openConnection(requestUrl,"GET");
            httpsURLConnection.setRequestProperty(service.getString(R.string.normal_referer_title),
                    "https://www.mjc.mo/live/mobile.php?language=eng");
            if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedSource bufferedReader = null;
                try {
                    BufferedSource bufferedSource = Okio.buffer(Okio.source(httpsURLConnection.getInputStream()));
                    String responseJsonStr;
                    //init reader
                    bufferedReader = Okio.buffer(bufferedSource);
                    //get json
                    responseJsonStr = bufferedReader.readUtf8();
                    //get authSign by id
                    JSONObject jsonObject = new JSONObject(responseJsonStr);
                    jsonObject = jsonObject.getJSONObject("auth_data");
                    JSONObject signObj = jsonObject.getJSONObject("sign");
                    String authKey  = "mjc_live/";
                    // The value is returned from inside the try block. Both finally blocks still
                    // run first: the reader is closed, then the connection is disconnected.
                    return  signObj.getString(authKey.concat(id));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (bufferedReader != null)
                            bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(httpsURLConnection != null){
                httpsURLConnection.disconnect();
            }
        }
        return null;
    }

    //setting request url data
    public static void resolveStreamUrl(RadioService service, String radioserviceServer, String channelId, String type) {
        // Sets AppConfig.streamUrl for a channel. For type Y on MO0004 or MO0005 it is built from
        // a provider sign, for type B it is a fixed mp3 on the server, and in every other case,
        // including a null sign, the channel is posted to api/RequestUrl and the reply is handed
        // to parseStreamInfo.
        try {
            if (type.equals("Y")) {
                if (channelId.equals("MO0004") || channelId.equals("MO0005")){
                    //get actual stream url
                    String rand = channelId.equals("MO0004") ? "mobile_can" : "mobile_eng";
                    String sign = fetchMjcSign(service,rand);
                    if (sign != null) {
                        AppConfig.streamUrl = String.format("%s%s",radioserviceServer,sign);
                        return;
                    }
                }
            } else if (type.equals("B")){
                try {
                    // A return from inside the try ends the method here, so type B never reaches
                    // the server request.
                    AppConfig.streamUrl = service.getString(R.string.radioserviceServer) + "Voice/only_taiwan.mp3";
                    return;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpsURLConnection httpsURLConnection = null;
        try {
            String domain = "api/RequestUrl";
            String urlString = service.getResources().getString(R.string.radioserviceServer) + domain;
            httpsURLConnection = AlarmDao.openConnection(urlString, "POST");
            if (AlarmDao.deviceId == null) {
                WelcomeActivity.updateUserData(service);
            }
            // The fourth dot-separated segment of the package name becomes appName: for a.b.c.name
            // it is name. A package with fewer than four segments throws, which gives the loopback
            // URL and a rethrown exception.
            String[] packageNames = service.getPackageName().split("\\.");
            String appName = packageNames[3];
            String reqChannelID = channelId;
            String appVersion = AlarmDao.appVersion;
            String azureToken = buildAzureToken(service);
            // The stored retryCount defaults to 1 and is sent incremented by one, so a stored 1
            // goes out as 2. This method does not write the new count back.
            int requestCount = AppSettings.getPreferences(service.getApplicationContext()).getInt("retryCount", 1);
            byte[] requestByteData = new Uri.Builder()
                    .appendQueryParameter("channelID", reqChannelID)
                    .appendQueryParameter("appName", appName)
                    .appendQueryParameter("appVersion", appVersion)
                    .appendQueryParameter("retryCount", ++requestCount + "")
                    .appendQueryParameter("azureToken", azureToken)
                    .build()
                    .getEncodedQuery()
                    .getBytes();
            httpsURLConnection.setRequestProperty("Content-Length", String.valueOf(requestByteData.length));
            OutputStream outputStream = httpsURLConnection.getOutputStream();
            outputStream.write(requestByteData);
            outputStream.flush();
            outputStream.close();
            if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //no error
                //read inputStream content by bufferSource and buffer
                try {
                    BufferedSource bufferedSource = Okio.buffer(Okio.source(httpsURLConnection.getInputStream()));
                    Buffer buffer = new Buffer();
                    //get stream byte and put into the buffer
                    while (bufferedSource.read(buffer, 8192) != -1) {
                    }
                    String responseJsonStr = buffer.readUtf8();
                    bufferedSource.close();
                    buffer.skip(buffer.size());
                    // parseStreamInfo chooses the final URL and writes the loopback address itself
                    // when its own decoding fails.
                    parseStreamInfo(service,responseJsonStr);
                } catch (InterruptedIOException e) {
                    throw e;
                } catch (Exception e) {
                    AppConfig.streamUrl = "https://127.0.0.1";
                    e.printStackTrace();
                }
            } else {
                // A refused request plays no stream, rather than the one resolved before.
                AppConfig.streamUrl = "https://127.0.0.1";
            }
        } catch (Exception e) {
            AppConfig.streamUrl = "https://127.0.0.1";
            e.printStackTrace();
            // sneakyThrow lets checked exceptions such as IOException escape a method that
            // declares none, so callers receive the original exception type. The finally block
            // still disconnects first.
            throw sneakyThrow(e);
        } finally {
            if(httpsURLConnection != null){
                httpsURLConnection.disconnect();
            }
        }
    }

    //load the YT page and extract the stream url with the stored patterns
    public static void fetchAndParseUrl(Context context, String requestURL) {
        // Downloads the page at requestURL and extracts a stream URL with two stored regexes. The
        // result replaces AppConfig.streamUrl, and every failure path writes the loopback address
        // instead.
        HttpURLConnection conn = null;
        String[] streamUrlPattern = null;
        // A sentinel value: if the body cannot be read it stays NoData and extraction is skipped.
        // A page whose text is exactly NoData, in any case, is treated the same way.
        String pageContent = "NoData";
        try {
            conn = AlarmDao.openConnection(requestURL, "GET");
            conn.setRequestProperty("User-Agent", "Chrome/114.0.0.0 Safari/537.36");
            conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            // Asking for identity encoding means the body arrives uncompressed, so it can be read
            // directly as UTF-8 text.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Accept-Language", "en-US,en;q=0.8");
            conn.setRequestProperty("ContentType", "text/html; charset=utf-8");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try {
                    BufferedSource bufferedSource = Okio.buffer(Okio.source(conn.getInputStream()));
                    Buffer buffer = new Buffer();
                    //get stream byte and put into the buffer
                    while (bufferedSource.read(buffer, 8192) != -1) {
                    }
                    pageContent = buffer.readUtf8();
                    bufferedSource.close();
                    buffer.skip(buffer.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The stored pattern is split on the fullwidth vertical line U+FF5C and must give
                // exactly two regexes. The first finds a fragment in the page, which is
                // URL-decoded, and the second finds the stream URL inside that fragment. A stored
                // A｜B gives [A, B]; a missing separator or a third part fails the length check.
                String youTubeTitlePattern = AppSettings.getYouTubePattern(context);
                if (youTubeTitlePattern != null) {
                    streamUrlPattern = youTubeTitlePattern.split("\uff5c");
                }
                if (!pageContent.equalsIgnoreCase("NoData")) {
                    if (streamUrlPattern != null && streamUrlPattern.length == 2) {
                        Pattern pattern = Pattern.compile(streamUrlPattern[0]);
                        Matcher matcher = pattern.matcher(pageContent);
                        if (matcher.find()) {
                            String streamUrlTemp = matcher.group();
                            streamUrlTemp = URLDecoder.decode(streamUrlTemp, "UTF-8");
                            pattern = Pattern.compile(streamUrlPattern[1]);
                            matcher = pattern.matcher(streamUrlTemp);
                            if (matcher.find()) {
                                // Backslashes and double quotes are stripped from the match before
                                // it is stored.
                                AppConfig.streamUrl = matcher.group().replace("\\", "");
                                AppConfig.streamUrl = AppConfig.streamUrl.replace("\"", "");
                                conn.disconnect();
                                return;
                            }
                        }
                    }
                }
            }
            conn.disconnect();
            // Reached on a non-200 status, a missing or malformed pattern, or no match.
            AppConfig.streamUrl = "https://127.0.0.1";
        } catch (UnknownHostException e) {
            // An unknown host is first reported through AlarmDao.onUnknownHost, and then falls
            // back to the loopback URL like any other exception.
            AlarmDao.onUnknownHost(context);
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
                AppConfig.streamUrl = "https://127.0.0.1";
            } else {
                AppConfig.streamUrl = "https://127.0.0.1";
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
                AppConfig.streamUrl = "https://127.0.0.1";
            } else {
                AppConfig.streamUrl = "https://127.0.0.1";
            }
        } finally {
            if(conn != null){
                conn.disconnect();
            }
        }
    }

    /**
     * Sorts the requested permissions into normal and special sets for a PermissionBuilder, moving
     * some special ones to normal depending on the device SDK and the app's target SDK.
     * LinkedHashSet keeps the request order and drops duplicates.
     */
    public final PermissionBuilder splitPermissions(ArrayList permissions) {
        LinkedHashSet normalPermissions = new LinkedHashSet();
        LinkedHashSet specialPermissions = new LinkedHashSet();
        int sdkInt = Build.VERSION.SDK_INT;
        int targetSdkVersion = 0;
        // The activity in first is used when present. Otherwise the fragment in second must be
        // attached, because requireContext throws if it is not; if both slots are null this throws
        // a NullPointerException.
        FragmentActivity activity = (FragmentActivity) this.first;
        if (activity != null) {
            ApplicationInfo applicationInfo = activity.getApplicationInfo();
            targetSdkVersion = applicationInfo.targetSdkVersion;
        } else {
            Fragment fragment = (Fragment) this.second;
            ApplicationInfo applicationInfo = fragment.requireContext().getApplicationInfo();
            targetSdkVersion = applicationInfo.targetSdkVersion;
        }
        Iterator iterator = permissions.iterator();
        while (iterator.hasNext()) {
            String permission = (String) iterator.next();
            if (PermissionMapKt.getAllSpecialPermissions().contains(permission)) {
                specialPermissions.add(permission);
            } else {
                normalPermissions.add(permission);
            }
        }
        // && binds tighter than ||, so the test reads sdk == 29 || (sdk == 30 && target < 30). On
        // API 29 background location always becomes normal, while on API 30 it does so only for a
        // target below 30.
        if (specialPermissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION") && (sdkInt == 29 || sdkInt == 30 && targetSdkVersion < 30)) {
            specialPermissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
            normalPermissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
        // Notifications move to the normal set only when both the device and the target SDK are 33
        // or higher.
        if (specialPermissions.contains("android.permission.POST_NOTIFICATIONS") && sdkInt >= 33 && targetSdkVersion >= 33) {
            specialPermissions.remove("android.permission.POST_NOTIFICATIONS");
            normalPermissions.add("android.permission.POST_NOTIFICATIONS");
        }
        return new PermissionBuilder((FragmentActivity) this.first, (Fragment) this.second, normalPermissions, specialPermissions);
    }

    /**
     * Appends to a singly linked list with head in first and tail in second, linked through
     * BaseTask.next. Appending A then B gives head A, A.next = B, tail B. Appending the same node
     * twice sets its next to itself.
     */
    public final void appendNode(BaseTask permissionNode) {
        if ((BaseTask) this.first == null) {
            this.first = permissionNode;
        }

        BaseTask last = (BaseTask) this.second;
        if (last != null) {
            last.next = permissionNode;
        }

        this.second = permissionNode;
    }

    /**
     * Expects a Context in first and a Handler in second. It resets the channel check date to a
     * fixed early timestamp, and when arg is 1 also resets the alert check date. Both writes
     * finish before four tasks are queued with no delay, and the MessageTask instances receive
     * this helper itself.
     */
    public final void scheduleStartupTasks(int arg) {
        try {
            PreferenceStore tray = AppSettings.getPreferences((Context) this.first);

            try {
                //Reset UpdateDate
                tray.putString("channelCheckDate", "1911-01-01 00:00:00");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (arg == 1){
                AppSettings.setAlertCheckDate((Context) this.first, "1911-01-01 00:00:00");
            }

            RadioApplication.scheduleBackground(new MessageTask(this, 0), 0L, "201Alert");
            RadioApplication.scheduleBackground(new CheckLastUpdateRunnable((Context) this.first, (Handler) this.second), 0L, "checkLastUpdateV2Runnable");
            RadioApplication.scheduleBackground(new ProgramSyncTask((Context) this.first, (Handler) this.second, 2), 0L, "updateChannelVersionRunnable");
            RadioApplication.scheduleBackground(new MessageTask(this, 1), 0L, "400Alert");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*-------------------------------------------setting-------------------------------------------*/
    public StreamHelper(FragmentActivity activity) {
        this.first = activity;
    }

    /**
     * Used for settings storage: insertValue and readStoredEntries read first as the Context.
     */
    public StreamHelper(Context context) {
        this.first = context;
        this.second = new j_2(context);
    }

    /**
     * Sets up the record queue: an empty deque shared by enqueuePcm and encodeQueuedPcm, plus the
     * recorder that receives the MP3 output.
     */
    public StreamHelper(RadioMediaPlayer recorder) {
        this.second = recorder;
        this.first = new ArrayDeque<>();
    }

    /**
     * Both slots start null, which appendNode treats as an empty list.
     */
    public StreamHelper() {}

    /**
     * Inserts one row whose VALUE is the given string and whose MIGRATED_KEY is null, at the given
     * content URI. Returns true only when the provider returns a non-null URI, and any Throwable
     * gives false.
     */
    public final boolean insertValue(Uri tbname, String Values) {
        ContentValues values = new ContentValues();
        values.put("VALUE", Values);
        values.put("MIGRATED_KEY", (String)null);

        try {
            Uri uri = ((Context)this.first).getContentResolver().insert(tbname, values);
            return uri != null;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads every row at the URI into TrayItem objects, turning CREATED and UPDATED from
     * millisecond longs into Date values. A failed query or a null cursor throws TrayException,
     * and an empty cursor gives an empty list.
     */
    public final ArrayList readStoredEntries(Uri uri) {

        Cursor data;
        try {
            data = ((Context)this.first).getContentResolver().query(uri, (String[])null, (String)null, (String[])null, (String)null);
        } catch (Throwable e) {
            throw new TrayException(e);
        }

        if (data == null) {
            throw new TrayException("could not access stored data with uri " + uri);
        } else {
            ArrayList entries = new ArrayList();

            for(boolean moreData = data.moveToFirst(); moreData; moreData = data.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider does not
                // return one of these six columns.
                String module = data.getString(data.getColumnIndexOrThrow("MODULE"));
                String key = data.getString(data.getColumnIndexOrThrow("KEY"));
                String migrationKey = data.getString(data.getColumnIndexOrThrow("MIGRATED_KEY"));
                String value = data.getString(data.getColumnIndexOrThrow("VALUE"));
                Date created = new Date(data.getLong(data.getColumnIndexOrThrow("CREATED")));
                Date updated = new Date(data.getLong(data.getColumnIndexOrThrow("UPDATED")));
                entries.add(new TrayItem(module, key, migrationKey, value, created, updated));
            }

            data.close();
            return entries;
        }
    }

    /*-------------------------------------------Record Queue-------------------------------------------*/

    public final void encodeQueuedPcm() throws InterruptedException {
        // Runs on the consumer thread. It waits until at least one buffer is queued, then encodes
        // buffers until the queue is empty and returns, so the caller must call again to keep
        // encoding.
        ArrayDeque queue = (ArrayDeque)this.first;
        synchronized(queue) {
            // wait is called in a loop, so a wakeup that finds the queue still empty simply waits
            // again.
            while(queue.isEmpty()) {
                queue.wait();
            }
        }

        while (true){
            int i;
            short[] audioShortBuffer;
            short[] lBuffer;
            short[] rBuffer;
            try {
                byte[] buffer;
                // The lock is held only while taking a buffer, so enqueuePcm can keep adding while
                // the previous buffer is being encoded.
                synchronized(queue) {
                    if (queue.isEmpty()) {
                        return;
                    }
                    buffer = (byte[]) queue.remove();
                }
                // The bytes are read as little-endian 16-bit samples: 8 bytes give i = 4 samples.
                // An odd trailing byte is ignored.
                i = buffer.length / 2;
                audioShortBuffer = new short[i];
                (ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN)).asShortBuffer().get(audioShortBuffer);
                lBuffer = new short[i / 2];
                rBuffer = new short[i / 2];

                //split interleaved samples into left and right channels
                int k = 0;
                int l = 0;
                // Interleaved samples s0 s1 s2 s3 become left [s0, s2] and right [s1, s3]. With an
                // odd sample count the last sample is dropped, because the loop needs a pair.
                while (k < i - 1) {
                    try {
                        lBuffer[l] = audioShortBuffer[k];
                        rBuffer[l] = audioShortBuffer[k + 1];
                        k += 2;
                        l++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            int x;
            try {
                // Stereo passes i / 2 frames as separate channels. Otherwise the full buffer is
                // passed as both channels, with i samples.
                if (((RadioMediaPlayer)this.second).pcmChannels >= 2) {
                    x = LameUtil.encode(lBuffer, rBuffer, i / 2, ((RadioMediaPlayer)this.second).mp3Buffer);
                } else {
                    x = LameUtil.encode(audioShortBuffer, audioShortBuffer, i, ((RadioMediaPlayer)this.second).mp3Buffer);
                }
            } catch (Throwable e) {
                // Any Throwable from the encoder ends the method without logging, and buffers
                // still in the queue remain there.
                return;
            }

            try {
                // x is the number of MP3 bytes written into mp3Buffer. Only that many bytes are
                // copied to mp3Output.
                if (x > 0) {
                    ((RadioMediaPlayer)this.second).mp3Output.write(((RadioMediaPlayer)this.second).mp3Buffer, 0, x);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Runs on the producer thread. The array is queued by reference, so writing into it afterwards
     * changes what gets encoded. ArrayDeque rejects null with a NullPointerException.
     */
    public final void enqueuePcm(byte[] partialBuffer) {
        ArrayDeque queue = (ArrayDeque)this.first;
        synchronized(queue) {
            queue.add(partialBuffer);
            // notify is called under the same lock that encodeQueuedPcm waits on and wakes one
            // waiting consumer.
            queue.notify();
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred at the call site as an unchecked type, so no throws clause is needed
        // there. The cast is erased at runtime and the original Throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(e) so the compiler
        // sees that path end.
        throw (T) thrown;
    }

}
