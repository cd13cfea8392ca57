package com.prirevik.flyer;

import android.view.View;

class GameActivity$36$1$1$1 implements Runnable {
   final GameActivity$36$1$1 parent;

   GameActivity$36$1$1$1(GameActivity$36$1$1 parent) {
      this.parent = parent;
   }

   /**
    * Hides the white overlay once its animation has ended.
    */
   public void run() {
      // The animation is cleared first, as a view with a running animation is still drawn.
      this.parent.parent.parent.activity.bombWhiteOut.clearAnimation();
      this.parent.parent.parent.activity.bombWhiteOut.setVisibility(View.GONE);
   }
}
