/*
 * Global-layout callback that recomputes the activity's layout information and then its progress
 * information each time the view tree lays out.
 */
package com.prirevik.flyer;

import android.view.ViewTreeObserver;

class GameActivity$8 implements ViewTreeObserver.OnGlobalLayoutListener {
   final GameActivity activity;

   GameActivity$8(GameActivity activity) {
      this.activity = activity;
   }

   /**
    * This can fire on every layout pass, so both activity calls run again after each layout
    * change.
    */
   public void onGlobalLayout() {
      this.activity.setLayoutInformation();
      this.activity.setProgressInformation();
      int[] position = new int[] {0, 0};
      this.activity.hudView.findViewById(R.id.hudProgress).getLocationOnScreen(position);
   }
}
