/*
 * Shows or hides the activity's progress bar according to a flag captured when the task is built,
 * so the change can be posted to the UI thread.
 */
package com.prirevik.flyer;

import android.view.View;

class GameActivity$37 implements Runnable {
   final GameActivity activity;
   final boolean progressBarShowing;

   GameActivity$37(GameActivity activity, boolean progressBarShowing) {
      this.activity = activity;
      this.progressBarShowing = progressBarShowing;
   }

   /**
    * Sets progress bar visibility from the captured flag.
    */
   public void run() {
      if(this.progressBarShowing) {
         this.activity.progressBar.setVisibility(View.VISIBLE);
      } else {
         // GONE, unlike INVISIBLE, also takes the bar out of the layout so it holds no space.
         this.activity.progressBar.setVisibility(View.GONE);
      }

   }
}
