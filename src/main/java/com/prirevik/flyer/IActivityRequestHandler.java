package com.prirevik.flyer;

import com.prirevik.flyer.game.Game;

/**
 * What the game asks of the activity hosting it. Every call comes from the game's thread.
 */
public interface IActivityRequestHandler {

	/**
	 * Every call arrives on the game's thread, so implementations that touch Android views must
	 * pass that work to the UI thread.
	 */
	void doneLoading();

	void showPauseDialog();

	void updateScore(int score);

	void resetCoinsForRound();

	void updateBonus(int bonus);

	void updateCoins(int coinTotal);

	void addCoinsForRound(int coins);

	void updateItem(Game.ItemType item, int delta);

	void whiteOutScreen();

	void showRetryDialog(long duration, int score, int coinTotal, int distance, int kills, String causeOfDeath,
			int coinCount, int lifeRingsUsed);
}
