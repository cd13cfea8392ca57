/*
 * Updates the coin total through the activity, then shows the shared COINS count in the HUD and in
 * the boosts coin label.
 */
package com.prirevik.flyer;

class GameActivity$6 implements Runnable {
   final GameActivity activity;
   final int coinTotal;

   GameActivity$6(GameActivity activity, int coinTotal) {
      this.activity = activity;
      this.coinTotal = coinTotal;
   }

   public void run() {
      this.activity.setCoinTotal(this.coinTotal);
      // COINS is read after setCoinTotal runs, so both labels show whatever value that call leaves
      // behind.
      String coinText = String.valueOf(GameActivity.COINS);
      this.activity.coinsHud.setText(coinText);
      this.activity.boostsCoinCount.setText(coinText);
   }
}
