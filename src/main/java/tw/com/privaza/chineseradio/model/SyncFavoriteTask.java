/*
 * Pushes the local favorite channel ids to the server and rewrites the local favorites table from
 * its answer. The ids are wrapped in RequestFavoritePostData, turned into JSON, encrypted and
 * posted with a token. On HTTP 200 the body is parsed as CheckLast, and every returned favorite is
 * removed, updated or inserted inside one database transaction. The last-update value is then
 * stored and the token-invalid flag cleared. The handler is used without a null check and always
 * receives 302 at the end of a run.
 */
package tw.com.privaza.chineseradio.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import database.AlarmDao;
import app.favorites.FavoriteChannelStore;
import app.stream.util.StreamHelper;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import tw.com.privaza.chineseradio.controller.CheckLast;
import tw.com.privaza.chineseradio.controller.FavoriteChannel;
import util.AppSettings;
import database.ChannelQueries;

public final class SyncFavoriteTask implements Runnable {

	public final Context context;
	public final Handler handler;

	public SyncFavoriteTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		HttpsURLConnection connection = null;
		try {
			String azureToken = StreamHelper.buildAzureToken(context);
			Gson gson = new Gson();
			ArrayList<String> favoriteIds = new ArrayList<>();
			FavoriteChannelStore.loadChannelIds(context, favoriteIds);
			RequestFavoritePostData requestFavoritePostData = new RequestFavoritePostData(context);
			requestFavoritePostData.setStations(favoriteIds);
			String inputString = gson.toJson(requestFavoritePostData);
			String encryptRequestFav = StreamHelper.encryptQuery(context, inputString);
			String requestUrl = context.getResources().getString(R.string.radioserviceServer) + "api/SyncFavoriteStationV2";
			Uri.Builder postData = new Uri.Builder()
					.appendQueryParameter("favoritePostData", encryptRequestFav)
					.appendQueryParameter("azureToken", azureToken);
			connection = AlarmDao.openConnection(requestUrl, "POST");
			byte[] postDataBytes = postData.build().getEncodedQuery().getBytes();
			connection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
			OutputStream os = connection.getOutputStream();
			os.write(postDataBytes);
			os.flush();
			os.close();
			if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				SQLiteDatabase db = ChannelQueries.openDatabase(context);
				String result = "noData";
				try {
					// The transaction starts before the body is read, so any exception in the loop
					// rolls back every row already changed in it.
					db.beginTransaction();
					ContentValues cv = new ContentValues();
					Type collectionType = new TypeToken<CheckLast>() {
					}.getType();
					okio.BufferedSource source = okio.Okio.buffer(okio.Okio.source(connection.getInputStream()));
					okio.Buffer buffer = new okio.Buffer();
					// read the whole response body into the buffer
					while (source.read(buffer, 8192L) != -1L) {
					}
					result = buffer.readUtf8();
					source.close();
					buffer.skip(buffer.size());
					CheckLast checkLast = gson.fromJson(result, collectionType);
					// With no favorites list nothing changes in the table and no last-update value
					// is stored, but the empty transaction still commits and the token flag is
					// still cleared.
					if(checkLast.getFavorites() != null){
						// Counts inserts only and is incremented before use. If the first favorite
						// is updated and the next two are inserted, the inserts receive 1 and 2.
						int i = 0;
						for (FavoriteChannel favoriteChannel : checkLast.getFavorites()) {
							if (favoriteChannel.getChannelName().contains("(F")) {
								FavoriteChannelStore.removeFavoriteLogged(db, favoriteChannel.getChannelID());
							} else {
								// An update that matches no row, returning less than 1, falls back
								// to an insert.
								if (FavoriteChannelStore.updateFavorite(db, cv, favoriteChannel) < 1L) {
									FavoriteChannelStore.insertFavoriteWithConflict(db, cv, favoriteChannel, ++i);
								}
							}
							// This is checked even for removed channels. A null name or hasProgram
							// value throws and rolls back the whole transaction.
							if(!favoriteChannel.getHasProgram().equalsIgnoreCase("None")){
								AlarmDao.markHasProgram(db, favoriteChannel.getChannelID());
							}
						} 
						AppSettings.setFavoriteLastUpdate(context, checkLast.getFavoriteLastUpdate());
					} 
					db.setTransactionSuccessful();
					// The flag is cleared only after a body that parsed without error.
					AppSettings.setTokenInvalid(context, false);
				} catch (JsonSyntaxException e) {
					// A body that is not valid JSON ends here; only text containing "token
					// invalid" shows the message and sets the flag.
					if (result.contains("token invalid")) {
						RadioApplication.showMessage(context, context.getString(R.string.phone_time_incurr));
						AppSettings.setTokenInvalid(context, true);
					} else if (result.contains("data invalid")) {
						System.out.println("data invalid: " + result);
					} else {
						System.out.println("other invalid: " + result);
					}
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Commits if setTransactionSuccessful was reached, otherwise rolls back, and
					// closes the database on every path.
					db.endTransaction();
					db.close();
				}
				// These two messages follow any 200 response, even when parsing failed and nothing
				// was written.
				Message msgFilter = new Message();
				msgFilter.what = 301;
				msgFilter.arg1 = 14;
				handler.sendMessage(msgFilter);
				// The favourites tab shows the table as the answer left it.
				handler.sendEmptyMessage(8002);
			}
		} catch (UnknownHostException e) {
			// An unknown host triggers the network-error notice; other failures are only logged.
			AlarmDao.notifyNetworkError(context);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			// Sent on every path, including a non-200 status or an exception, so it marks the end
			// of every run.
			handler.sendEmptyMessage(302);
		}
	}
}
