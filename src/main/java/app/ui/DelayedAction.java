package app.ui;

import android.content.Context;
import android.net.Uri;

import java.io.OutputStream;

import javax.net.ssl.HttpsURLConnection;

import app.stream.util.StreamHelper;
import database.AlarmDao;
import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;
import util.AppSettings;

/**
 * Background work scheduled by kind. Kind 16 ("reportFailStationRunnable", the retry policy
 * giving up on a channel, RadioActionTask 7) reports the channel that could not be played to the
 * app's server, api/ReportFailStation, with the fields api/RequestUrl sends (channelID, appName,
 * appVersion, azureToken), and tells MainActivity the outcome: 3000 reported, 3001 not.
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final Context context;

    public DelayedAction(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void run() {
        HttpsURLConnection connection = null;
        int result = 3001;
        try {
            String url = context.getString(R.string.radioserviceServer) + "api/ReportFailStation";
            byte[] body = new Uri.Builder()
                    .appendQueryParameter("channelID", AppSettings.getSelectedChannel(context))
                    .appendQueryParameter("appName", context.getPackageName().split("\\.")[3])
                    .appendQueryParameter("appVersion", AlarmDao.appVersion)
                    .appendQueryParameter("azureToken", StreamHelper.buildAzureToken(context))
                    .build().getEncodedQuery().getBytes();
            connection = AlarmDao.openConnection(url, "POST");
            connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            OutputStream output = connection.getOutputStream();
            output.write(body);
            output.close();
            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                result = 3000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        MainActivity.sendHandlerMessage(result);
    }
}
