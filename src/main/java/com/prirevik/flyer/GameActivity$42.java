/*
 * Syncs the shield HUD selector and both shield count labels with the shared static
 * GameActivity.SHIELDS count.
 */
package com.prirevik.flyer;

class GameActivity$42 implements Runnable {
   final GameActivity activity;

   GameActivity$42(GameActivity activity) {
      this.activity = activity;
   }

   public void run() {
      // Any count of zero or below disables the selector and sets the disabled shield drawable; a
      // count of 1 enables it and shows "1".
      boolean inStock = GameActivity.SHIELDS > 0;
      this.activity.shieldSelector.setEnabled(inStock);
      this.activity.boostsShieldCount.setText(String.valueOf(GameActivity.SHIELDS));
      this.activity.shieldSelectorCount.setText(String.valueOf(GameActivity.SHIELDS));
      if(!inStock) {
         this.activity.shieldSelector.setBackgroundResource(R.drawable.hud_shield_disabled);
      } else {
         this.activity.shieldSelector.setBackgroundResource(R.drawable.hud_shield);
      }

   }
}
