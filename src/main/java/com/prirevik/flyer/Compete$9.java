package com.prirevik.flyer;

import android.view.View;

import com.prirevik.flyer.network.messages.Challenger;
import com.prirevik.flyer.network.messages.Round;

class Compete$9 implements View.OnClickListener {
   final Compete compete;

   Compete$9(Compete compete) {
      this.compete = compete;
   }

   /**
    * A "your turn" row plays the challenger's pending round, or starts from the first round when
    * none is pending.
    */
   public void onClick(View v) {
      // Every "your turn" row must carry its Challenger as its tag.
      GameActivity.CHALLENGER = (Challenger) v.getTag();
      // Round.NONE means this challenger has no pending round for you.
      GameActivity.ROUND = GameActivity.CHALLENGER.yourRound != Round.NONE ? GameActivity.CHALLENGER.yourRound : Round.FIRST;
      this.compete.gameActivity.onPlayButtonClicked(v);
      this.compete.showTrialDialog(Pages.COMPETE_MENU);
   }
}
