package com.prirevik.flyer;

class GameActivity$37 implements Runnable {
   final GameActivity activity;
   final boolean progressBarShowing;

   GameActivity$37(GameActivity activity, boolean progressBarShowing) {
      this.activity = activity;
      this.progressBarShowing = progressBarShowing;
   }

   /**
    * Sets progress bar visibility from the captured flag: 0 is VISIBLE, 8 is GONE.
    */
   public void run() {
      if(this.progressBarShowing) {
         this.activity.progressBar.setVisibility(0);
      } else {
         this.activity.progressBar.setVisibility(8);
      }

   }
}
