/*
 * WebView client that keeps every link inside the same WebView and asks the user what to do about
 * certificate errors. Page start and finish only pass through to the base class. On a certificate
 * error it builds an AlertDialog whose message names the primary error. It hands both buttons,
 * together with the SslErrorHandler, to one DialogChoiceListener that receives the user's choice.
 */
package app.audio.effects;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.listener.DialogChoiceListener;

import tw.com.privaza.chineseradio.R;

public final class RadioWebViewClient extends WebViewClient
{
	public final Context context;
	
	public RadioWebViewClient(Context c){this.context = c;}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Loading the URL here and returning true means the WebView handles every link itself and
		// never passes it to another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
    	super.onPageStarted(view, url, favicon);
    }

    @Override
	public final void onPageFinished(WebView view, String url)
	{
    	super.onPageFinished(view, url);
    }
    
    @Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String message = "SSL Certificate error.";
		int primaryError = error.getPrimaryError();
		switch (primaryError)
		{
			case SslError.SSL_NOTYETVALID: message = "The certificate is not yet valid."; break;
			case SslError.SSL_EXPIRED: message = "The certificate has expired."; break;
			case SslError.SSL_IDMISMATCH: message = "The certificate Hostname mismatch."; break;
			// Any other error code keeps the generic message, followed by the same question.
			case SslError.SSL_UNTRUSTED: message = "The certificate authority is not trusted."; break;
		}
		message += " Do you want to continue anyway?";
		builder.setTitle("SSL Certificate Error");
		builder.setMessage(message);
		// One listener serves both buttons and carries the handler, so the user's answer is what
		// acts on the pending error.
		DialogChoiceListener listener = new DialogChoiceListener(this, 2, handler);
		builder.setPositiveButton(context.getString(R.string.button_continue_title), listener);
		builder.setNegativeButton(context.getString(R.string.button_cancel_title), listener);
		final AlertDialog dialog = builder.create();
		dialog.show();
	}
}
