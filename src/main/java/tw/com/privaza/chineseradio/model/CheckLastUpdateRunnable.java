/*
 * Rebuilds the local channel, favorite and program data from the server's last-update answer and
 * reports progress to the caller's Handler. run gathers device and app values from AlarmDao and
 * AppSettings, serializes and encrypts a request and the current favorite IDs, and POSTs them
 * form-encoded. On HTTP 200 the response is parsed into CheckLast and written inside one SQLite
 * transaction. The channel table is emptied and refilled, favorites are updated or removed, and
 * the ChannelProgram table is replaced. The handler gets 301 after any HTTP 200 and gets 302 when
 * run ends.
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
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import tw.com.privaza.chineseradio.R;
import tw.com.privaza.chineseradio.RadioApplication;
import tw.com.privaza.chineseradio.WelcomeActivity;
import tw.com.privaza.chineseradio.controller.CheckLast;
import tw.com.privaza.chineseradio.controller.FavoriteChannel;
import tw.com.privaza.chineseradio.controller.RadioChannel;
import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;
import database.AlarmDao;
import app.favorites.FavoriteChannelStore;
import resources.DataHelper;
import storage.PreferenceStore;
import app.stream.util.StreamHelper;
import util.AppSettings;

/**
 * 向伺服器檢查最後更新, 清除並重建本機頻道資料
 */
public final class CheckLastUpdateRunnable implements Runnable{

	/**
	 * Receives 301 after an HTTP 200 response and 302 when run finishes, in that order.
	 */
	public final Handler handler;
	public final Context context;
	
	public CheckLastUpdateRunnable(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void run(){
		HttpsURLConnection con = null;
		try {
			String deviceSerial = AlarmDao.deviceId;

			// User data is refreshed and the ID read again only when no device ID is cached and a
			// context exists. A null context still fails no later than getPackageName below, and
			// the outer catch logs it before 302 is sent.
			if (deviceSerial == null ) {
				if (context != null) {
					WelcomeActivity.updateUserData(context);
					deviceSerial = AlarmDao.deviceId;
				}
			}

			String lang = AlarmDao.language;
			String country = AlarmDao.country;
			int deviceVersion = AlarmDao.osVersion;
			String masterAccount = AlarmDao.masterAccount;
			
			
			
			String azureToken = StreamHelper.buildAzureToken(context);
	
			String appVersion = AlarmDao.appVersion;
	
			Gson gsonBuilder = new Gson();
			RequestPostData requestData = new RequestPostData(context);
			requestData.setLang(lang);
			requestData.setCountry(country);
			requestData.setDeviceSerial(deviceSerial);
			requestData.setDeviceVersion(deviceVersion);
			requestData.setMasterAccount(masterAccount);
			
			String selectCountry = AppSettings.getSelectCountry(context);
			requestData.setSelectCountry(selectCountry);
			String[] packageParts = context.getPackageName().split("\\.");
	        // Takes the fourth dot-separated segment of the package name, so
	        // "tw.com.privaza.chineseradio" gives "chineseradio". A package name with fewer than four
	        // segments throws here, and the run then ends with only message 302.
	        requestData.setAppName(packageParts[3]);
			requestData.setAppVersion(appVersion);
			
			// Collects the locally stored favorite IDs, which are sent as favoritePostData
			// alongside the channel request.
			ArrayList<String> favorites = new ArrayList<String>();
			FavoriteChannelStore.loadChannelIds(context, favorites);
			
			
			RequestFavoritePostData favoriteUpdate = new RequestFavoritePostData(context);
			favoriteUpdate.setStations(favorites);
			String requestJson = gsonBuilder.toJson(requestData);
			String favPostJson = gsonBuilder.toJson(favoriteUpdate);

			 
			// Both JSON strings pass through StreamHelper.encryptQuery before going into the form
			// body, while azureToken is sent as built.
			requestJson  = StreamHelper.encryptQuery(this.context, requestJson);
			favPostJson = StreamHelper.encryptQuery(this.context, favPostJson);
			//send post data
			String urlStr = context.getResources().getString(R.string.radioserviceServer) + "api/LastUpdateV2";
			
			Uri.Builder builder = new Uri.Builder()
					.appendQueryParameter("channelPostData", requestJson)
					.appendQueryParameter("favoritePostData", favPostJson)
					.appendQueryParameter("azureToken", azureToken);
			
			con = AlarmDao.openConnection(urlStr, "POST");
			
			String query = builder.build().getEncodedQuery();
			// The encoded query is percent-encoded ASCII, so its byte count equals its character
			// count and Content-Length matches the bytes written.
			byte[] postData = query.getBytes();
			con.setRequestProperty("Content-Length", String.valueOf(postData.length));
			OutputStream os = con.getOutputStream(); 
			os.write(postData);
			os.flush();
			os.close();
			
			int responseCode=con.getResponseCode();
	
			// Any other status skips parsing and 301, so only the outer finally's 302 reaches the
			// handler.
			if(responseCode == HttpsURLConnection.HTTP_OK) {
				// Opened before the inner try, so a failure to open it goes to the outer catch
				// with no transaction started.
				SQLiteDatabase db = DataHelper.openDatabase(context);
				
				String responseData = "noData";
				try {
					db.beginTransaction();
					ContentValues values = new ContentValues();
					Type type = new TypeToken<CheckLast>(){}.getType();
					
					BufferedSource source = Okio.buffer(Okio.source(con.getInputStream()));
					Buffer buffer = new Buffer();
					// Drains the whole body into memory in 8 KiB reads before decoding it as
					// UTF-8.
					while (source.read(buffer, 8 * 1024) != -1) {}
					String response = buffer.readUtf8();
	
					// Kept so the JsonSyntaxException handler below can search the raw server text
					// for error markers.
					responseData = response;
					source.close(); 
					buffer.skip(buffer.size());
					
					// An empty body makes Gson return null, so the next line throws a
					// NullPointerException. The generic catch logs it and the transaction rolls
					// back.
					CheckLast checkLast = gsonBuilder.fromJson(response, type);
					List<RadioChannel> channels = checkLast.getStations();
					// A null station list leaves existing channels untouched, while a non-null but
					// empty list clears them all. One ContentValues instance is passed to every
					// insert.
					if (channels != null){
						DataHelper.clearChannels(db);
						for(RadioChannel channel : channels){
							DataHelper.insertChannel(db, values, channel);
						}
					}
					
					List<FavoriteChannel> favusList = checkLast.getFavorites();
					if (favusList != null) {
						for (FavoriteChannel favusChannel : favusList) {
							// A channel name containing "(F" marks a favorite for removal, and
							// every other entry is written through updateFavorite.
							if (favusChannel.getChannelName().contains("(F")) {
								FavoriteChannelStore.removeFavoriteLogged(db, favusChannel.getChannelID());
							} else {
								FavoriteChannelStore.updateFavorite(db, values, favusChannel);	
							}
						}
						AppSettings.saveFavoriteLastUpdate(context, checkLast.getFavoriteLastUpdate());
					}
					
					// 批次更新本機節目表
					List<String> programList = checkLast.getPrograms();
					if (programList != null) {
						// Each statement has its own try, so a failure is only logged and the
						// program IDs from the response are still added.
						try {
							db.execSQL("create table if not exists ChannelProgram(ChannelID nvarchar(30) primary key)");
						} catch (Exception e) {
							e.printStackTrace();
						}
	
						try {
							db.execSQL("delete from ChannelProgram");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						for (String channelId : programList) {
							AlarmDao.addProgram(db, channelId);
						}
					}
						
					// Reached only when every step above succeeded. Any exception skips it, so
					// endTransaction discards the channel, favorite and program changes together.
					// The check date is stored and the update flag cleared only on this path.
					db.setTransactionSuccessful();
	
					// Stored only when a station list arrived, so a favorites-only response leaves
					// the check date unchanged.
					if (channels != null) {
						String channelLastUpdate = checkLast.getStationLastUpdate();
						PreferenceStore sp = AppSettings.getPreferences(context);
						try {
							sp.putString("channelCheckDate", channelLastUpdate);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
	
					AppSettings.setUpdateFlag(context, false);
				} catch (JsonSyntaxException e) {
					// Server error answers are not CheckLast JSON. "token invalid" shows the
					// phone-time message and sets the update flag back to true.
					if (responseData.contains("token invalid")) {
						RadioApplication.showLongToast(context, context.getString(R.string.phone_time_incurr));
						AppSettings.setUpdateFlag(context, true);
					} else if (responseData.contains("data invalid")) {
						System.out.println("data invalid: " + responseData);
					} else {
						System.out.println("other invalid: " + responseData);
					}
					e.printStackTrace();
				} catch (Exception e) { 
					e.printStackTrace();
				} finally { 
					// Commits only if setTransactionSuccessful was reached, and otherwise rolls
					// every change back.
					db.endTransaction(); 
					db.close();
				}
	
				// Sent after every HTTP 200, whether or not the data were saved, and 302 follows
				// from the outer finally.
				Message msg = new Message();  
				msg.what = 301; 
				msg.arg1 = 14;
				handler.sendMessage(msg);
			} 
			
		}catch (UnknownHostException e){
			// An unresolvable host is reported through AlarmDao.onUpdateFailed, while other
			// failures are only logged.
			AlarmDao.onUpdateFailed(context);
			e.printStackTrace();
		} catch (Exception e) { 
			e.printStackTrace();  
		}finally{
			// Runs on every path, including early failures, so the connection is released and 302
			// is the last message sent.
			if(con != null)
				con.disconnect();
			handler.sendEmptyMessage(302);
		}
	}
}
