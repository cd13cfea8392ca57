/*
 * Runs when a run ends. It stops and pauses the game, moves the challenge round state forward and
 * opens the matching dialog or menu, then updates the high score. Finally it sends a Run summary
 * and a CoinsFound message over the network provider, flushes the cached messages and starts a new
 * cache. The fields are snapshot values passed in by the caller, and the static round and score
 * fields in GameActivity are shared state that this code reads and writes.
 */
package com.prirevik.flyer;

import android.view.View;

import com.prirevik.flyer.network.messages.CoinsFound;
import com.prirevik.flyer.network.messages.Platform;
import com.prirevik.flyer.network.messages.Round;
import com.prirevik.flyer.network.messages.RoundCompleted;
import com.prirevik.flyer.network.messages.Run;
import com.prirevik.flyer.network.messages.ScoreSubmitResponse;

import java.util.Date;
import java.util.LinkedList;

class GameActivity$4 implements Runnable {
   final GameActivity activity;
   final int score;
   final long duration;
   final int distance;
   final int kills;
   final String causeOfDeath;
   final int coinCount;
   final int lifeRingsUsed;

   GameActivity$4(GameActivity activity, int score, long duration, int distance, int kills, String causeOfDeath, int coinCount, int lifeRingsUsed) {
      this.activity = activity;
      this.score = score;
      this.duration = duration;
      this.distance = distance;
      this.kills = kills;
      this.causeOfDeath = causeOfDeath;
      this.coinCount = coinCount;
      this.lifeRingsUsed = lifeRingsUsed;
   }

   public void run() {
      this.activity.game.stopPlaneLoop();
      this.activity.game.pause();
      // The round is saved before the switch changes ROUND, so the coins reply listener later sees
      // the round this run was played in.
      Round finishedRound = GameActivity.ROUND;
      // A RoundCompleted is queued only for challenge rounds, and it goes out with the cached
      // batch at the end.
      if(GameActivity.ROUND != Round.NONE) {
         RoundCompleted roundCompleted = new RoundCompleted();
         roundCompleted.deviceID = this.activity.deviceID;
         roundCompleted.platform = Platform.ANDROID;
         roundCompleted.round = GameActivity.ROUND;
         roundCompleted.score = this.score;
         roundCompleted.challengedFacebookID = GameActivity.CHALLENGER.facebookID;
         this.activity.cachedMessages.add(roundCompleted);
      }

      // The lookup table maps FIRST, SECOND and THIRD to cases 1, 2 and 3; every other round, NONE
      // included, maps to 0 and reaches default.
      switch(GameActivity$43.$SwitchMap$com$prirevik$flyer$network$messages$Round[GameActivity.ROUND.ordinal()]) {
      case 1:
         // A score of 120 in the first round moves ROUND to SECOND and sets CHALLENGE_HIGH_SCORE
         // to 120; scoring 90 in the second round leaves it at 120.
         GameActivity.ROUND = Round.SECOND;
         GameActivity.CHALLENGE_HIGH_SCORE = this.score;
         this.activity.compete.showTrialDialog(Pages.GAME);
         break;
      case 2:
         GameActivity.ROUND = Round.THIRD;
         if(this.score > GameActivity.CHALLENGE_HIGH_SCORE) {
            GameActivity.CHALLENGE_HIGH_SCORE = this.score;
         }

         this.activity.compete.showTrialDialog(Pages.GAME);
         break;
      case 3:
         GameActivity.ROUND = Round.NONE;
         if(this.score > GameActivity.CHALLENGE_HIGH_SCORE) {
            GameActivity.CHALLENGE_HIGH_SCORE = this.score;
         }

         // After the third round, the completed dialog opens only when the challenger has a
         // positive score and the player's own score is zero or below; otherwise the compete main
         // menu is shown.
         if(GameActivity.CHALLENGER.theirScore.intValue() > 0 && GameActivity.CHALLENGER.yourScore.intValue() <= 0) {
            this.activity.compete.showCompletedDialog(Pages.GAME);
         } else {
            this.activity.showMainMenuCompete();
            this.activity.mainLayout.setVisibility(View.VISIBLE);
         }
         break;
      default:
         this.activity.dialogs.showRetryDialog(Pages.GAME);
      }

      // The tutorial flag is checked after setHighScore runs, so it sees the updated HIGH_SCORE;
      // anything below 400 clears TUTORIAL_COMPLETED.
      this.activity.setHighScore(this.score);
      if(GameActivity.HIGH_SCORE < 400) {
         GameActivity.TUTORIAL_COMPLETED = false;
      }

      Run run = new Run();
      run.deviceID = this.activity.deviceID;
      run.platform = Platform.ANDROID;
      run.sessionID = this.activity.sessionID;
      run.startTime = this.activity.startTime;
      run.endTime = new Date();
      run.duration = this.duration;
      run.score = this.score;
      run.xPos = this.distance;
      run.kills = this.kills;
      run.causeOfDeath = this.causeOfDeath;
      run.coinCount = this.coinCount;
      // The pause count is read and then reset, so each Run reports only the pauses from its own
      // run.
      run.timesPaused = this.activity.dialogs.getTimesPaused();
      run.lifeRingsUsed = this.lifeRingsUsed;
      this.activity.dialogs.resetTimesPaused();
      run.numShotgunsUsed = this.activity.game.getPlayerCharacter().getNumShotgunsUsed();
      run.numBombsUsed = this.activity.game.getPlayerCharacter().getNumBombsUsed();
      run.numAutomaticsUsed = this.activity.game.getPlayerCharacter().getNumAutomaticsUsed();
      run.numShieldsUsed = this.activity.game.getPlayerCharacter().getNumShieldsUsed();
      // The reply listener for the Run closes its connection once the response arrives.
      this.activity.networkProvider.sendMessage(run, true, new GameActivity$4$1(this), ScoreSubmitResponse.class);
      CoinsFound coinsFound = new CoinsFound();
      coinsFound.platform = Platform.ANDROID;
      coinsFound.deviceID = this.activity.deviceID;
      coinsFound.xPos = this.distance;
      coinsFound.updateCount = true;
      coinsFound.numCoinsFound = this.activity.getCoinsForRound();
      coinsFound.numCoinsTotal = GameActivity.getCoins();
      // CoinsFound reuses distance as its xPos and sends both this round's coins and the overall
      // total.
      this.activity.networkProvider.sendMessage(coinsFound, true, new GameActivity$4$2(this, finishedRound), ScoreSubmitResponse.class);
      // The cached list is sent and then replaced, so later runs begin caching into an empty list.
      this.activity.networkProvider.sendMessages(this.activity.cachedMessages);
      this.activity.cachedMessages = new LinkedList();
      System.gc();
   }

}
