/*
 * Handles the completed dialog's button for a rematch against the current challenger.
 */
package com.prirevik.flyer;

import android.view.View;

import com.prirevik.flyer.network.messages.Round;

class Compete$4 implements View.OnClickListener {
   final Compete compete;
   final GameActivity activity;

   Compete$4(Compete compete, GameActivity activity) {
      this.compete = compete;
      this.activity = activity;
   }

   /**
    * Challenges the same player again: three new rounds from the first.
    */
   public void onClick(View v) {
      this.activity.playClickSound();
      // ROUND is reset before the run starts, while CHALLENGER is left as it was, so the same
      // player is challenged.
      GameActivity.ROUND = Round.FIRST;
      this.compete.completedDialog.dismiss();
      this.activity.onPlayButtonClicked(v);
      this.compete.showTrialDialog(Pages.COMPLETED_MENU);
   }
}
