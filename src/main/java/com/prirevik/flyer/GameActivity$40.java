/*
 * Syncs the bomb HUD selector and both bomb count labels with the shared static GameActivity.BOMBS
 * count.
 */
package com.prirevik.flyer;

class GameActivity$40 implements Runnable {
   final GameActivity activity;

   GameActivity$40(GameActivity activity) {
      this.activity = activity;
   }

   public void run() {
      // Any count of zero or below disables the selector and swaps in the disabled bomb drawable;
      // a count of 2 enables it and shows "2".
      boolean inStock = GameActivity.BOMBS > 0;
      this.activity.bombSelector.setEnabled(inStock);
      this.activity.boostsBombCount.setText(String.valueOf(GameActivity.BOMBS));
      this.activity.bombSelectorCount.setText(String.valueOf(GameActivity.BOMBS));
      if(!inStock) {
         this.activity.bombSelector.setBackgroundResource(R.drawable.hud_bomb_disabled);
      } else {
         this.activity.bombSelector.setBackgroundResource(R.drawable.hud_bomb);
      }

   }
}
