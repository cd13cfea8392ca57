/*
 * Writes one score value, converted to text, into both the in-game score HUD and the retry
 * screen's current-score label.
 */
package com.prirevik.flyer;

class GameActivity$5 implements Runnable {
   final GameActivity activity;
   final int score;

   GameActivity$5(GameActivity activity, int score) {
      this.activity = activity;
      this.score = score;
   }

   public void run() {
      // The string is built once and shared by both labels, so they always show the same value.
      String scoreText = String.valueOf(this.score);
      this.activity.scoreHud.setText(scoreText);
      this.activity.retryCurrentScore.setText(scoreText);
   }
}
