/*
 * Runnable that sends one empty message to the Handler held in the given StreamHelper's second
 * field: 400 when mode is nonzero, 201 when it is zero.
 */
package tw.com.privaza.chineseradio.model;

import android.os.Handler;

import app.stream.util.StreamHelper;

public final class MessageTask implements Runnable {
   public final int mode;
   public final StreamHelper playback;

   @Override
   public final void run() {
      if (mode != 0) {
         ((Handler) playback.second).sendEmptyMessage(400);
      } else {
         ((Handler) playback.second).sendEmptyMessage(201);
      }
   }

   public MessageTask(StreamHelper playback, int mode) {
      this.mode = mode;
      this.playback = playback;
   }
}
