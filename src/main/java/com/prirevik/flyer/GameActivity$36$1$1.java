/*
 * When the animation runs out, this listener posts the next step of the bomb white-out sequence to
 * the UI thread through the activity held two levels up.
 */
package com.prirevik.flyer;

import android.view.animation.Animation;

class GameActivity$36$1$1 implements Animation.AnimationListener {
   final GameActivity$36$1 parent;

   GameActivity$36$1$1(GameActivity$36$1 parent) {
      this.parent = parent;
   }

   public void onAnimationStart(Animation animation) {
   }

   public void onAnimationRepeat(Animation animation) {
   }

   public void onAnimationEnd(Animation animation) {
      // runOnUiThread runs the follow-up on the UI thread, so it can touch views whatever thread
      // the end callback arrives on.
      this.parent.parent.activity.runOnUiThread(new GameActivity$36$1$1$1(this));
   }
}
