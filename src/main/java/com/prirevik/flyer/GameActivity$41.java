/*
 * Syncs the automatic-weapon HUD selector and both of its count labels with the shared static
 * GameActivity.AUTOMATICS count.
 */
package com.prirevik.flyer;

class GameActivity$41 implements Runnable {
   final GameActivity activity;

   GameActivity$41(GameActivity activity) {
      this.activity = activity;
   }

   public void run() {
      // Stock means a count above zero; for example, a count of 0 disables the selector, shows "0"
      // and switches to the hud_automatic_disabled drawable.
      boolean inStock = GameActivity.AUTOMATICS > 0;
      this.activity.automaticSelector.setEnabled(inStock);
      this.activity.boostsAutomaticCount.setText(String.valueOf(GameActivity.AUTOMATICS));
      this.activity.automaticSelectorCount.setText(String.valueOf(GameActivity.AUTOMATICS));
      if(!inStock) {
         this.activity.automaticSelector.setBackgroundResource(R.drawable.hud_automatic_disabled);
      } else {
         this.activity.automaticSelector.setBackgroundResource(R.drawable.hud_automatic);
      }

   }
}
