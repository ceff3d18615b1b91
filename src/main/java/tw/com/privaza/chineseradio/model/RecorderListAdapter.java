/*
 * loadRecordings fills the shared static list from one of two sources chosen by storage mode: a
 * direct file listing of a folder under the public Music directory in mode 1, or a SAF tree query
 * keeping names ending in ".mp3" otherwise, and then sorts it. getView reads each file's bitrate
 * and duration with MediaMetadataRetriever from the matching source, looks up a title through
 * AlarmDao using the file name's part before the first underscore, and formats date, duration and
 * size into the subtitle. getView reads the storage mode again instead of remembering which source
 * was loaded.
 */
package tw.com.privaza.chineseradio.model;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.audio.effects.RecordingItem;
import database.AlarmDao;
import filter.AudioFileFilter;
import util.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import tw.com.privaza.chineseradio.R;

// RecorderListAdapter 錄音清單的資料來源與列表項目，繼承 BaseAdapter 實作。
//
// 靜態 recorderItems 保存已掃描的錄音項目、recorderFolder 為公用音樂目錄下的錄音資料夾、
// treeUri 為 SAF 外部儲存的目錄 URI。getView 內使用 MediaMetadataRetriever 讀取 MP3 的
// 位元率與時長，讀不到時長時依檔案大小與位元率推算。
public final class RecorderListAdapter extends BaseAdapter
{

	public final Context mContext;								// 提供 ContentResolver 與 getString 資源存取
	public static final ArrayList<RecordingItem> recorderItems = new ArrayList<>();	// 已掃描的錄音項目
	public static File recorderFolder = null;					// 公用音樂目錄下的錄音資料夾，於 loadRecordings 中初始化
	public static Uri treeUri = null;							// SAF 外部儲存的目錄 URI，授權後由此取得子檔案 URI
	public boolean loading = false;								// 重複載入防護旗標

	public RecorderListAdapter(Context ctx)
	{
		super();
		this.mContext = ctx;
	}


	public void loadRecordings() {

		// A call while a load is running returns at once; both return paths below clear the flag
		// again.
		if (loading) {
			return;
		}
		loading = true;

		recorderItems.clear();

		String recorderPath = mContext.getString(R.string.recorder_folder);
		int storageMode = AppSettings.getStorageMode(mContext);

		if (storageMode == 1) {
			// 以 File API 掃描公用音樂目錄下的錄音資料夾
			try {
				// If this throws, recorderFolder keeps its earlier value, null on the first call,
				// and the exists() check below then throws and is caught, leaving the list empty.
				recorderFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
				recorderFolder = new File(recorderFolder, recorderPath);
				if (!recorderFolder.exists()) {
					// The mkdir result is not checked; if it fails, the exists() check below is
					// false and only a message is printed.
					recorderFolder.mkdir();
				}
			} catch (SecurityException e) {
				System.out.println("unable to write on the sd card ");
			}

			try {
				if (recorderFolder.exists()) {
					AudioFileFilter filter = new AudioFileFilter(2);
					File[] files = recorderFolder.listFiles(filter);
					if(files != null) {
						for (File file : files) {
							recorderItems.add(new RecordingItem(file.getName(), file.length(), R.drawable.ic_recording_file, file.lastModified()));
						}

					}
				} else{
					System.out.println("path does not exist");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 外部儲存：使用 SAF DocumentsContract 掃描授權目錄
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				// Below Lollipop the SAF branch returns with the list empty.
				loading = false;
				return;
			}

			Cursor cursor = null;
			try {
				treeUri = Uri.parse(AppSettings.getTreeUriString(mContext));
				AlarmDao.persistTreeUri(mContext, treeUri);
				String docId = DocumentsContract.getTreeDocumentId(treeUri);
				Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, docId);

				String[] projection = new String[]{
						DocumentsContract.Document.COLUMN_DISPLAY_NAME,
						DocumentsContract.Document.COLUMN_SIZE,
						DocumentsContract.Document.COLUMN_DOCUMENT_ID,
						DocumentsContract.Document.COLUMN_LAST_MODIFIED
				};

				cursor = mContext.getContentResolver().query(childrenUri, projection, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String fileName = cursor.getString(0);
						long fileSize = cursor.getLong(1);
						String documentId = cursor.getString(2);
						// Only the document id is kept as the item's uri; getView rebuilds the
						// full document URI from treeUri and the encoded id.
						Uri uri = Uri.parse(documentId);
						long lastModified = cursor.getLong(3);

						// The match is case-sensitive, so "a.MP3" is skipped.
						if (fileName.endsWith(".mp3")) {
							recorderItems.add(new RecordingItem(fileName, fileSize, uri, R.drawable.ic_recording_file, lastModified));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		// Ordering comes from RecordingItem's own compareTo.
		Collections.sort(recorderItems);
		loading = false;
	}



	@Override
	public int getCount() {
		if (recorderItems == null || recorderItems.isEmpty())
			return 0;
		return recorderItems.size();
	}

	@Override
	public Object getItem(int position) {
		return recorderItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from hashCode while hasStableIds returns true, so an id holds only as long as
		// that item's hash does.
		return recorderItems.get(position).hashCode();

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		RecorderViewHolder viewHolder;
		View itemView;
		Context vContext = mContext;

		// ListView 重複利用列元件：先取 recorderlistview_item 版面，再以 findViewById 建 RecorderViewHolder 快取
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) vContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = layoutInflater.inflate(R.layout.recorderlistview_item, parent, false);
			viewHolder = new RecorderViewHolder(itemView);
			itemView.setTag(viewHolder);

		} else {
			itemView = convertView;
			viewHolder = (RecorderViewHolder) itemView.getTag();
		}

		try {

			RecordingItem rec = recorderItems.get(position);
	
			// displayNames[0] is the text before the first underscore, or the whole name when
			// there is none.
			String[] displayNames = rec.fileName.split("_");

			// 讀取 MP3 資訊（位元率與時長），位元率讀取失敗時沿用預設 64
			String bitRate = "64";
			boolean isPrivateMode = (AppSettings.getStorageMode(mContext) == 1);
			long mp3Duration;

			if (isPrivateMode) {
				// 直接以檔案路徑讀取
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();

				try {
					String filePath = recorderFolder + "/" + rec.fileName;
					retriever.setDataSource(filePath);

					// 位元率單位 bps，轉為 kbps
					bitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
					if (bitRate != null) {
						// Example: "128000" bps becomes "128".
						bitRate = String.valueOf(Integer.parseInt(bitRate) / 1000);
					} else bitRate = "64";

					// 時長單位 ms，轉為 sec
					String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					// Example: "185500" ms becomes 185 s, since integer division drops the
					// remainder.
					mp3Duration = durationStr != null ? Integer.parseInt(durationStr) / 1000 : 0;
				} catch (SecurityException e) {
					// On a SecurityException the tree URI is passed to AlarmDao.persistTreeUri
					// again and the duration falls back to 0.
					AlarmDao.persistTreeUri(mContext, treeUri);
					e.printStackTrace();
					mp3Duration = 0;
				} catch (Exception e) {
					e.printStackTrace();
					mp3Duration = 0;
				}
				finally {
					retriever.release();
				}
			} else {
				// SAF 模式：以文件 URI 讀取
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();

				try {
					// The full document URI is treeUri, then "/document/", then the URI-encoded
					// document id.
					String uriString = treeUri.toString() + "/document/" + Uri.encode(rec.uri.toString());
					retriever.setDataSource(vContext, Uri.parse(uriString));

					// 位元率單位 bps，轉為 kbps
					bitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
					if (bitRate != null) {
						bitRate = String.valueOf(Integer.parseInt(bitRate) / 1000);
					} else bitRate = "64";

					// 時長單位 ms，轉為 sec
					String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					mp3Duration = durationStr != null ? Integer.parseInt(durationStr) / 1000 : 0;
				} catch (SecurityException e) {
					AlarmDao.persistTreeUri(mContext, treeUri);
					e.printStackTrace();
					mp3Duration = 0;
				} catch (Exception e) {
					e.printStackTrace();
					mp3Duration = 0;
				}
				finally {
					retriever.release();
				}
			}

			String alarmName = AlarmDao.findTitle(mContext, displayNames[0]);
			alarmName = alarmName.replace(".mp3", "");

			viewHolder.titleView.setText(alarmName);

			// The value used as the size here is rec.timestamp, and both the duration estimate and
			// the shown size come from it.
			long size = rec.timestamp;
			String displayDate;

			// 取得檔案大小並格式化顯示
			try {
				// 讀不到時長時，以位元率對應的每毫秒位元組數由檔案大小推算
				if(mp3Duration <= 0 && bitRate != null) {
					int bytesPerMs;
					switch(bitRate) {
						case "32":
							bytesPerMs = 4;
							break;
						case "96":
							bytesPerMs = 12;
							break;
						case "128":
							bytesPerMs = 16;
							break;
						case "160":
							bytesPerMs = 20;
							break;
						case "192":
							bytesPerMs = 24;
							break;
						default:
							bytesPerMs = 8;
					}
					mp3Duration = Math.round(size/1000f/bytesPerMs);
				}

				// Example: 3725 s gives 62 minutes and 5 s, then 1 h and 2 min, shown as 01:02:05.
				long totalMinutes = mp3Duration / 60;
				long ss = mp3Duration % 60;
				long hh = totalMinutes / 60;
				long mm = totalMinutes % 60;
				long sizeK = size / 1024;

				// Values under 1024 show whole K, which is 0K; otherwise megabytes with one
				// decimal, so 1572864 gives sizeK 1536 and "1.5M".
				if (size < 1024) {
					displayDate = String.format(Locale.getDefault(),
							"%tF %<tR (%02d:%02d:%02d - %,dK)",
							rec.calendar, hh, mm, ss, sizeK);
				} else {
					displayDate = String.format(Locale.getDefault(),
							"%tF %<tR (%02d:%02d:%02d - %,.1fM)",
							rec.calendar, hh, mm, ss, sizeK / 1024.0);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// On a formatting failure the row keeps the new title, but the subtitle and
				// bitrate keep their previous text.
				return itemView;
			}

			viewHolder.subtitleView.setText(displayDate);
			// Shown as the kbps figure plus "k", such as "128k".
			viewHolder.bitrateView.setText(String.format("%sk",bitRate));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return itemView;
	}

}
