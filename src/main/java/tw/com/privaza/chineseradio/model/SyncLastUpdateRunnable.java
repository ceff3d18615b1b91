/*
 * Applies incremental server changes to the local channel, favorite and program data and reports
 * progress to the caller's Handler. The request is built, encrypted and POSTed the same way as in
 * CheckLastUpdateRunnable, but to api/SyncLastUpdate. On HTTP 200 the parsed CheckLast is merged
 * row by row inside one SQLite transaction. Channels are upserted or removed, favorites are
 * updated or removed, and program entries follow each changed row. The static lists cached in
 * ChannelListAdapter and FavoriteChannelAdapter are cleared when their data change, and a response
 * with no station, favorite or program list ends early so that only 302 is sent.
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
 * 同步最後更新, 只更新有變動的本機頻道資料
 */
public final class SyncLastUpdateRunnable implements Runnable{
	
	/**
	 * Receives 301 after an HTTP 200 response that passes the empty check, and 302 when run
	 * finishes.
	 */
	public final Handler handler;
	public final Context context;
	
	public SyncLastUpdateRunnable(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void run(){
		HttpsURLConnection con = null;
		try {
			String deviceSerial = AlarmDao.deviceId;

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
			// The fourth dot-separated segment of the package name becomes the app name. Fewer
			// than four segments throw, and only 302 is then sent.
			String[] packageParts = context.getPackageName().split("\\.");
	        requestData.setAppName(packageParts[3]);
			requestData.setAppVersion(appVersion);
			
			// The stored favorite IDs are sent as favoritePostData alongside the channel request.
			ArrayList<String> favorites = new ArrayList<String>();
			FavoriteChannelStore.loadChannelIds(context, favorites);
			RequestFavoritePostData favoriteUpdate = new RequestFavoritePostData(context);
			favoriteUpdate.setStations(favorites);
			
			String requestJson = gsonBuilder.toJson(requestData);
			String favPostJson = gsonBuilder.toJson(favoriteUpdate);

			 
			requestJson  = StreamHelper.encryptQuery(this.context, requestJson);
			favPostJson = StreamHelper.encryptQuery(this.context, favPostJson);
			//send post data
			String urlStr = context.getResources().getString(R.string.radioserviceServer) + "api/SyncLastUpdate";
			
			Uri.Builder builder = new Uri.Builder()
					.appendQueryParameter("channelPostData", requestJson)
					.appendQueryParameter("favoritePostData", favPostJson)
					.appendQueryParameter("azureToken", azureToken);
			
			con = AlarmDao.openConnection(urlStr, "POST");
			
			String query = builder.build().getEncodedQuery();
			byte[] postData = query.getBytes();
			con.setRequestProperty("Content-Length", String.valueOf(postData.length));
			OutputStream os = con.getOutputStream(); 
			os.write(postData);
			os.flush();
			os.close();
			
			int responseCode=con.getResponseCode();
	
			// Other status codes skip parsing, database work and 301.
			if(responseCode == HttpsURLConnection.HTTP_OK) {
				String responseData = "noData";
				try {
					ContentValues values = new ContentValues();
					Type type = new TypeToken<CheckLast>(){}.getType();
					
					BufferedSource source = Okio.buffer(Okio.source(con.getInputStream()));
					Buffer buffer = new Buffer();
					while (source.read(buffer, 8 * 1024) != -1) {}
					String response = buffer.readUtf8();
	
					// Kept for the JsonSyntaxException handler, which searches the raw text for
					// server error markers.
					responseData = response;
					source.close(); 
					buffer.skip(buffer.size());
					
					// An empty body makes Gson return null, so the next line throws. The generic
					// catch below logs it before any database is opened, and 301 is still sent.
					CheckLast checkLast = gsonBuilder.fromJson(response, type);
					List<RadioChannel> channels = checkLast.getStations();
					// 沒有任何更新資料時不通知完成
					if (checkLast.getStations() == null && checkLast.getFavorites() == null
							&& checkLast.getPrograms() == null) {
						// The outer finally still disconnects and sends 302, and the database is
						// never opened.
						return;
					}
					// Opened only after the empty check and closed in the inner finally, so the
					// early return leaves no database open.
					SQLiteDatabase db = DataHelper.openDatabase(context);
					try {
						db.beginTransaction();
						
						if (channels != null){
							for(RadioChannel channel : channels){
								// State 1 updates the row, inserting it when updateChannel reports
								// fewer than one changed row. Any other state removes the channel
								// and its program entry.
								if (channel.getChannelState() == 1) {
									int i = DataHelper.updateChannel(db, values, channel);
									if (i < 1) {
										DataHelper.insertChannel(db, values, channel);
									}
									
									// A HasProgram value other than "None" (any case) adds a
									// program entry. A null value throws and rolls back the whole
									// transaction.
									if (!channel.getHasProgram().equalsIgnoreCase("None")) {
										AlarmDao.addProgram(db, channel.getChannelID());
									}
								} else {
									DataHelper.removeChannel(db, channel);
									AlarmDao.deleteProgram(db, channel.getChannelID());
								}
							}
							// Cleared before the commit, so the cached list stays empty even if a
							// later step rolls the transaction back.
							ChannelListAdapter.childLists.clear();
						}
						
						List<FavoriteChannel> favusList = checkLast.getFavorites();
						if (favusList != null) {
							for (FavoriteChannel favusChannel : favusList) {
								// Favorites whose name contains "(F" are removed along with their
								// program entry. The others are updated and get a program entry
								// unless HasProgram is "None".
								if (favusChannel.getChannelName().contains("(F")) {
									FavoriteChannelStore.removeFavoriteLogged(db, favusChannel.getChannelID());
									AlarmDao.deleteProgram(db, favusChannel.getChannelID());
								} else {
									FavoriteChannelStore.updateFavorite(db, values, favusChannel);	
									if (!favusChannel.getHasProgram().equalsIgnoreCase("None")) {
										AlarmDao.addProgram(db, favusChannel.getChannelID());
									}
								}
							}
							// The list is cleared and the favorite update time saved to settings
							// even if the transaction later rolls back.
							FavoriteChannelAdapter.favoriteChannels.clear();
							AppSettings.saveFavoriteLastUpdate(context, checkLast.getFavoriteLastUpdate());
						}
						
						// Any exception above is logged by the catch below. The transaction then
						// rolls back, the check date and the update flag are left unchanged, and
						// 301 (a progress step) is still sent.
						db.setTransactionSuccessful();
						
						// Stored only when a station list arrived. A response carrying only a
						// program list passes the early return, commits with no row changes and
						// still clears the update flag.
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
					} catch (Exception e){
						// 失敗時不提交交易
						e.printStackTrace();
					} finally {  
						db.endTransaction();
						// Closed only if still open, after the transaction has been committed or
						// rolled back.
						if (db.isOpen()) db.close();
					}
					
				} catch (JsonSyntaxException e) {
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
				}
	
				// Sent after every HTTP 200 that passed the early return, even when parsing or the
				// transaction failed.
				Message msg = new Message();  
				msg.what = 301; 
				msg.arg1 = 14;
				handler.sendMessage(msg);
			} 
			
		}catch (UnknownHostException e){
			// An unresolvable host is passed to AlarmDao.onUpdateFailed, while all other failures
			// are only logged.
			AlarmDao.onUpdateFailed(context);
			e.printStackTrace();
		} catch (Exception e) { 
			e.printStackTrace();  
		}finally{
			// Runs on every path, so the connection is released and 302 is the last message the
			// handler receives.
			if(con != null)
				con.disconnect();
			handler.sendEmptyMessage(302);
		}
	}
}
