/*
 * Asks the radio service for the current program of the channel id saved in settings and hands the
 * reply text to the caller's handler. It posts the id and a token as a form body, then reads the
 * whole response as UTF-8. A reply other than the sentinel "Fail" is sent in a Message and the
 * program is marked updated in settings. A "Fail" reply, or a failed read, clears the saved
 * channel id instead.
 */
package tw.com.privaza.chineseradio.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.OutputStream;

import javax.net.ssl.HttpsURLConnection;

import database.AlarmDao;
import app.stream.util.StreamHelper;
import tw.com.privaza.chineseradio.R;
import util.AppSettings;

public final class RequestProgramTask implements Runnable {

	public final Context context;
	/**
	 * May be null; the program is then only marked updated in settings and no Message is sent.
	 */
	public final Handler handler;

	public RequestProgramTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		HttpsURLConnection connection = null;
		try {
			String fav = AppSettings.getProgramChannelId(context);
			String requestUrl = context.getResources().getString(R.string.radioserviceServer) + "api/RequestProgram";
			String azureToken = StreamHelper.buildAzureToken(context);
			Uri.Builder postData = new Uri.Builder()
					.appendQueryParameter("channelID", fav)
					.appendQueryParameter("azureToken", azureToken);
			// Stays "Fail" if reading the body throws, so a broken read clears the channel id just
			// as a literal "Fail" reply does.
			String program = "Fail";
			connection = AlarmDao.openConnection(requestUrl, "POST");
			// The encoded query is percent-escaped ASCII, so the byte count written to
			// Content-Length equals its character count.
			byte[] postDataBytes = postData.build().getEncodedQuery().getBytes();
			connection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
			OutputStream os = connection.getOutputStream();
			os.write(postDataBytes);
			os.flush();
			os.close();
			// Any non-200 status skips both branches below, leaving settings and handler
			// untouched.
			if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				try {
					okio.BufferedSource source = okio.Okio.buffer(okio.Okio.source(connection.getInputStream()));
					okio.Buffer buffer = new okio.Buffer();
					// read the whole response body into the buffer
					while (source.read(buffer, 8192L) != -1L) {
					}
					program = buffer.readUtf8();
					source.close();
					buffer.skip(buffer.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("current Program task>>" + program);
				try {
					if (!program.equals("Fail")) {
						Message msg = new Message();
						msg.what = 110;
						Bundle data = new Bundle();
						data.putString("program", program);
						msg.setData(data);
						// Settings are marked before the message is sent, so the mark is kept even
						// when the handler is null.
						AppSettings.markProgramUpdated(context);
						if (handler != null) {
							handler.sendMessage(msg);
						}
					} else {
						AppSettings.setProgramChannelId(context, "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including exceptions from opening the connection or writing the
			// body.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
