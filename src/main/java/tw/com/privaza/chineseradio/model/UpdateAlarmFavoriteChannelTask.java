/*
 * Sends the given alarm favorite channels to the server and applies the channel list it returns to
 * the local favorites table. The channels are turned into JSON, encrypted and posted with an
 * app-name segment and a token. On HTTP 200 the reply list is applied in one transaction: entries
 * whose name contains "(F)" are removed, and the rest are updated or else inserted. Entries that
 * are null or lack an id are skipped. Message 402 then goes through
 * MainActivity.sendHandlerMessage.
 */
package tw.com.privaza.chineseradio.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import database.AlarmDao;
import app.favorites.FavoriteChannelStore;
import app.stream.util.StreamHelper;
import tw.com.privaza.chineseradio.MainActivity;
import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.controller.FavoriteChannel;
import database.ChannelQueries;

public final class UpdateAlarmFavoriteChannelTask implements Runnable {

	public final Context context;
	public final List<FavoriteChannel> channels;

	public UpdateAlarmFavoriteChannelTask(Context context, ArrayList<FavoriteChannel> channels) {
		this.context = context;
		this.channels = channels;
	}

	@Override
	public void run() {
		HttpsURLConnection connection = null;
		try {
			String requestUrl = context.getResources().getString(R.string.radioserviceServer) + "api/UpdateAlarmFavoriteChannelV2";
			String azureToken = StreamHelper.buildAzureToken(context);
			Gson gson = new Gson();
			String stations = StreamHelper.encryptQuery(context, gson.toJson(channels));
			Uri.Builder postData = new Uri.Builder()
					.appendQueryParameter("stations", stations)
					.appendQueryParameter("appName", context.getPackageName().split("\\.")[3])
					.appendQueryParameter("azureToken", azureToken);
			connection = AlarmDao.openConnection(requestUrl, "POST");
			byte[] postDataBytes = postData.build().getEncodedQuery().getBytes();
			connection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
			OutputStream os = connection.getOutputStream();
			os.write(postDataBytes);
			os.flush();
			os.close();
         if(connection.getResponseCode() == HttpsURLConnection.HTTP_OK){
        	SQLiteDatabase db = ChannelQueries.openDatabase(context);
 			String result = "";  
            try {
            	db.beginTransaction();
            	ContentValues cv = new ContentValues();
            	Type collectionType = new TypeToken<ArrayList<FavoriteChannel>>(){}.getType();
 				okio.BufferedSource source = okio.Okio.buffer(okio.Okio.source(connection.getInputStream()));
 				okio.Buffer buffer = new okio.Buffer();
 				// read the whole response body into the buffer
 				while (source.read(buffer, 8192L) != -1L) {
 				}
                result = buffer.readUtf8();
 				source.close();
 				buffer.skip(buffer.size());
            	// An empty body makes Gson return null, so the loop below throws and the
            	// transaction rolls back.
            	List<FavoriteChannel> schannels = gson.fromJson(result, collectionType);
            	long res;
            	// Numbers inserts only, starting at 1; updated or removed channels do not advance
            	// it.
            	int i = 0;
            	for (FavoriteChannel favoriteChannel2 : schannels) {
					// Only the id is guarded; a null channel name on a valid entry throws and
					// rolls back every change.
					if(favoriteChannel2 != null && favoriteChannel2.getChannelID() != null && !favoriteChannel2.getChannelID().isEmpty()){
						if(favoriteChannel2.getChannelName().contains("(F)") ){
							FavoriteChannelStore.removeFavoriteLogged(db, favoriteChannel2.getChannelID());
						}else{
							res = FavoriteChannelStore.updateFavorite(db, cv, favoriteChannel2);
							if(res < 1L){
								FavoriteChannelStore.insertFavoriteWithConflict(db, cv, favoriteChannel2, ++i);
							}
						}
					}
				}
            	// Reached only when all entries were applied; otherwise endTransaction discards
            	// the partial changes.
            	db.setTransactionSuccessful();
            	System.out.println("---Alarm favorite update success.");
            } catch (Exception e) {
            	e.printStackTrace();
            } finally{
            	db.endTransaction();
            	db.close();
            }
         }
         // Sent after any response status, and also after a failed parse, but skipped when an
         // exception escapes the request steps above.
         MainActivity.sendHandlerMessage(402);
        } catch (UnknownHostException e) {
        	// An unknown host triggers the network-error notice, and 402 is not sent.
        	AlarmDao.notifyNetworkError(context);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(connection != null){
				connection.disconnect();
			}
		}
	}
}
