/*
 * Turns a tap on a leaderboard row into a friend challenge: a Challenger built from the row's
 * score becomes GameActivity's challenge state, then a run starts under the trial dialog.
 */
package com.prirevik.flyer;

import android.view.View;
import android.widget.AdapterView;

import com.prirevik.flyer.network.messages.Challenger;
import com.prirevik.flyer.network.messages.Round;
import com.prirevik.flyer.network.messages.Score;

import java.util.List;

class Compete$12 implements AdapterView.OnItemClickListener {
   final Compete compete;

   Compete$12(Compete compete) {
      this.compete = compete;
   }

   /**
    * A leaderboard row challenges that player, unless it is your own row or the player has already
    * challenged you (the same rule that shows the row's challenge icon).
    */
   public void onItemClick(AdapterView parent, View view, int position, long id) {
      // The position indexes compete.scores directly, so that list must be in the adapter's order.
      Score score = (Score) this.compete.scores.get(position);
      if (score.facebookID.equals(GameActivity.FACEBOOK_ID)) {
         return;
      }
      // With no competition loaded, any row but your own starts a challenge.
      if (this.compete.competition != null) {
         for (Challenger challenger : (List<Challenger>) this.compete.competition.theirTurn) {
            if (challenger.facebookID.equals(score.facebookID)) {
               return;
            }
         }
      }
      Challenger challenger = new Challenger();
      challenger.facebookID = score.facebookID;
      challenger.name = score.scoreName;
      challenger.highScore = score.scoreValue;
      challenger.userID = score.userID;
      GameActivity.CHALLENGER = challenger;
      // Every leaderboard challenge restarts at the first round.
      GameActivity.ROUND = Round.FIRST;
      // The trial dialog names the leaderboard as its source page.
      this.compete.hideLeaderboard();
      this.compete.gameActivity.onPlayButtonClicked(view);
      this.compete.showTrialDialog(Pages.LEADERBOARD_MENU);
   }
}
