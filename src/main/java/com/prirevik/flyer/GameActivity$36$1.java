/*
 * Second step of the bomb white-out: it loads the white_out animation, attaches a listener that
 * reacts when the animation finishes, and starts it on the activity's bombWhiteOut view.
 */
package com.prirevik.flyer;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class GameActivity$36$1 implements Runnable {
   final GameActivity$36 parent;

   GameActivity$36$1(GameActivity$36 parent) {
      this.parent = parent;
   }

   public void run() {
      // The animation is loaded fresh on each run, using the application context.
      Animation animation = AnimationUtils.loadAnimation(this.parent.activity.getApplicationContext(), R.anim.white_out);
      // The listener must be attached before startAnimation, or an immediate end callback could be
      // missed.
      animation.setAnimationListener(new GameActivity$36$1$1(this));
      this.parent.activity.bombWhiteOut.startAnimation(animation);
   }
}
