/*
 * Turns horizontal swipes on a view into screen flips on the activity. A move more than 5 pixels
 * left of the touch-down point calls flipRight, and one more than 5 pixels right calls flipLeft.
 */
package com.prirevik.flyer;

import android.view.MotionEvent;
import android.view.View;

class GameActivity$FlipperTouchListener implements View.OnTouchListener {
   final GameActivity activity;
   private float lastX;
   /**
    * A flip sets this latch and the shown code never clears it, so it must be reset from elsewhere
    * before another swipe can flip.
    */
   public boolean changingScreen;

   GameActivity$FlipperTouchListener(GameActivity activity) {
      this.activity = activity;
      this.changingScreen = false;
   }

   public boolean onTouch(View view, MotionEvent event) {
      if(event.getAction() == MotionEvent.ACTION_DOWN) {
         this.lastX = event.getX();
      } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
         // lastX changes only on ACTION_DOWN, so distance is measured from where the touch began:
         // down at 100 and a move to 94 calls flipRight, since 94 is less than 95.
         if(event.getX() < this.lastX - 5.0F && !this.changingScreen) {
            this.activity.flipRight(view);
            this.changingScreen = true;
         } else if(event.getX() > this.lastX + 5.0F && !this.changingScreen) {
            this.activity.flipLeft(view);
            this.changingScreen = true;
         }
      }

      // Returning false leaves the event unconsumed, so the view's other touch handling still gets
      // it.
      return false;
   }
}
