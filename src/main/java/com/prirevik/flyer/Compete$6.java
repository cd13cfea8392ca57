package com.prirevik.flyer;

import android.content.DialogInterface;

class Compete$6 implements DialogInterface.OnCancelListener {
   final Compete compete;
   final GameActivity activity;

   Compete$6(Compete compete, GameActivity activity) {
      this.compete = compete;
      this.activity = activity;
   }

   /**
    * Cancelling the leaderboard prompt goes back to the page under it.
    */
   public void onCancel(DialogInterface dialog) {
      // No leaderboard and no sign-in; only a page view back to underlyingPage.
      this.activity.onPageView(Pages.LEADERBOARD_PROMPT, this.compete.underlyingPage);
   }
}
