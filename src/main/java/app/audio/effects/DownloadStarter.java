/*
 * WebView download listener that hands each download to the system DownloadManager instead of
 * fetching the file itself. The request copies the WebView cookies and user agent for the URL. It
 * saves to the public Downloads folder under a name guessed from the URL, the disposition header
 * and the MIME type. It shows a notification that stays after completion. Any failure is only
 * printed.
 */
package app.audio.effects;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import tw.com.privaza.chineseradio.R;

public final class DownloadStarter implements DownloadListener
{
	public final Context context;

	public DownloadStarter(Context c){this.context = c;}
	
	@Override
	public final void onDownloadStart(String url, String userAgent, 
		String contentDisposition, String mimetype, long contentLength)
	{
		try{
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.allowScanningByMediaScanner();
			request.setAllowedOverMetered(true);
        	request.setVisibleInDownloadsUi(false);
        	request.setAllowedOverRoaming(true);
			request.setMimeType(mimetype);
			// Cookies are read for this exact URL, so a download that depends on the page's
			// session is sent with it.
			String cookies = CookieManager.getInstance().getCookie(url);
			request.addRequestHeader("cookie", cookies);
			request.addRequestHeader("User-Agent", userAgent);
			request.setDescription(context.getString(R.string.please_wait));
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			dm.enqueue(request);
			System.out.println("--------begin download");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
