/*
 * Handles the reply to the coins-found message and may open the leaderboard dialog over the retry
 * menu, using the round captured when the run ended.
 */
package com.prirevik.flyer;

import com.prirevik.flyer.network.messages.Round;
import com.prirevik.flyer.network.messages.ScoreSubmitResponse;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntListener;

class GameActivity$4$2 implements GruntListener<ScoreSubmitResponse> {
   final GameActivity$4 parent;
   final Round finishedRound;

   GameActivity$4$2(GameActivity$4 parent, Round finishedRound) {
      this.parent = parent;
      this.finishedRound = finishedRound;
   }

   public void onReceive(GruntConnection<ScoreSubmitResponse> connection, ScoreSubmitResponse message) {
      // Every condition must hold: a rank from 1 to 50, FACEBOOK_ID equal to "0", a run outside
      // any challenge round, and a PLAY_NUMBER that is a multiple of 3, as with 6 but not 7.
      if(message.rank.intValue() > 0 && message.rank.intValue() <= 50 && GameActivity.FACEBOOK_ID.equals("0") && this.finishedRound == Round.NONE && GameActivity.PLAY_NUMBER % 3 == 0) {
         this.parent.activity.compete.showLeaderboardDialog(Pages.RETRY_MENU, message.rank);
      }

   }
}
