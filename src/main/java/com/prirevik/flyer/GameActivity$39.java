/*
 * Syncs the shotgun HUD selector and both shotgun count labels with the shared static
 * GameActivity.SHOTGUNS count.
 */
package com.prirevik.flyer;

class GameActivity$39 implements Runnable {
   final GameActivity activity;

   GameActivity$39(GameActivity activity) {
      this.activity = activity;
   }

   public void run() {
      // Any count of zero or below counts as out of stock; for example, 0 disables the selector,
      // shows "0" and switches to the disabled drawable.
      boolean inStock = GameActivity.SHOTGUNS > 0;
      this.activity.shotgunSelector.setEnabled(inStock);
      this.activity.boostsShotgunCount.setText(String.valueOf(GameActivity.SHOTGUNS));
      this.activity.shotgunSelectorCount.setText(String.valueOf(GameActivity.SHOTGUNS));
      if(!inStock) {
         this.activity.shotgunSelector.setBackgroundResource(R.drawable.hud_shotgun_disabled);
      } else {
         this.activity.shotgunSelector.setBackgroundResource(R.drawable.hud_shotgun);
      }

   }
}
