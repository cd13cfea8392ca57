package com.prirevik.flyer;

class GameActivity$36$1$1$1 implements Runnable {
   final GameActivity$36$1$1 parent;

   GameActivity$36$1$1$1(GameActivity$36$1$1 o) {
      this.parent = o;
   }

   /**
    * Hides the white overlay once its animation has ended; 8 is GONE.
    */
   public void run() {
      this.parent.parent.parent.activity.bombWhiteOut.clearAnimation();
      this.parent.parent.parent.activity.bombWhiteOut.setVisibility(8);
   }
}
