package com.prirevik.flyer;

import android.view.View;

class Compete$3 implements View.OnClickListener {
   final Compete compete;
   final GameActivity activity;

   Compete$3(Compete compete, GameActivity activity) {
      this.compete = compete;
      this.activity = activity;
   }

   /**
    * Plays the next challenge round from the trial dialog.
    */
   public void onClick(View v) {
      this.activity.playClickSound();
      this.compete.trialDialog.dismiss();
      // Cleared so that back and the exit dialog treat the player as in a run.
      GameActivity.MENU_SHOWING = false;
      // After a round the player lies dead; the next round starts afresh.
      GameActivity.game.reset();
      GameActivity.game.start();
      // Recorded as a move from the trial dialog into the game.
      this.activity.onPageView(Pages.TRIAL_MENU, Pages.GAME);
   }
}
