/*
 * Handles the compete page's leaderboard button, playing a click sound first.
 */
package com.prirevik.flyer;

import android.view.View;

import com.facebook.android.Facebook;

class Compete$5 implements View.OnClickListener {
   final Compete compete;
   final Facebook facebook;
   final GameActivity activity;

   Compete$5(Compete compete, Facebook facebook, GameActivity activity) {
      this.compete = compete;
      this.facebook = facebook;
      this.activity = activity;
   }

   /**
    * Opens the leaderboard over the compete page.
    */
   public void onClick(View v) {
      this.activity.playClickSound();
      // The argument names the page the leaderboard opens from; the sign-in handler passes
      // LEADERBOARD_PROMPT instead.
      this.compete.showLeaderboard(Pages.COMPETE_MENU);
   }
}
