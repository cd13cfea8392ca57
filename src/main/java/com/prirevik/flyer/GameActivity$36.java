/*
 * Starts the bomb white-out by making bombWhiteOut visible, then schedules the animation step half
 * a second later.
 */
package com.prirevik.flyer;

import android.os.Handler;
import android.view.View;

class GameActivity$36 implements Runnable {
   final GameActivity activity;

   GameActivity$36(GameActivity activity) {
      this.activity = activity;
   }

   public void run() {
      this.activity.bombWhiteOut.setVisibility(View.VISIBLE);
      // A Handler created with no arguments binds to the calling thread's Looper, so run must be
      // called on a thread that has one.
      new Handler().postDelayed(new GameActivity$36$1(this), 500L);
   }
}
