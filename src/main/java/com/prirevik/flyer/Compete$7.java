package com.prirevik.flyer;

import android.content.DialogInterface;

class Compete$7 implements DialogInterface.OnClickListener {
   final Compete compete;
   final GameActivity activity;

   Compete$7(Compete compete, GameActivity activity) {
      this.compete = compete;
      this.activity = activity;
   }

   /**
    * "No" on the leaderboard prompt goes back to the page under it.
    */
   public void onClick(DialogInterface dialog, int which) {
      // Same as cancelling the prompt: no sign-in, only a page view back to underlyingPage.
      this.activity.onPageView(Pages.LEADERBOARD_PROMPT, this.compete.underlyingPage);
   }
}
