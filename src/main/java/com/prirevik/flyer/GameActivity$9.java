/*
 * Click handler that buys a shotgun through the activity.
 */
package com.prirevik.flyer;

import android.view.View;

import com.prirevik.flyer.game.Game;

class GameActivity$9 implements View.OnClickListener {
   final GameActivity activity;

   GameActivity$9(GameActivity activity) {
      this.activity = activity;
   }

   public void onClick(View v) {
      this.activity.buyItem(Game.ItemType.SHOTGUN);
   }
}
