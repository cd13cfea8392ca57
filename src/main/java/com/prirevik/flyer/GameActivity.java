package com.prirevik.flyer;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.prirevik.flyer.game.Game;

public class GameActivity extends AndroidApplication implements IActivityRequestHandler {

	public static int SHOTGUNS;
	public static int BOMBS;
	public static int AUTOMATICS;
	public static int SHIELDS;
	static int COINS;
	public static boolean TUTORIAL_COMPLETED;
	public static boolean MENU_SHOWING;
	public static boolean MUSIC_MUTE;
	public static boolean SOUNDS_MUTE;
	public static Game game;

	public static int getCoins() {
		return COINS;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		game = new Game(this);
		setContentView(initializeForView(game, new AndroidApplicationConfiguration()));
	}

	public void doneLoading() {
		System.out.println("doneLoading");
	}

	public void showPauseDialog() {
	}

	public void updateScore(int score) {
	}

	public void resetCoinsForRound() {
	}

	public void updateBonus(int bonus) {
	}

	public void updateCoins(int coinTotal) {
		COINS = coinTotal;
	}

	public void addCoinsForRound(int coins) {
	}

	public void updateItem(Game.ItemType item, int delta) {
	}

	void buyItem(Game.ItemType item) {
	}

	public void whiteOutScreen() {
	}

	public void showRetryDialog(long duration, int score, int coinTotal, int distance, int kills, String causeOfDeath,
			int coinCount, int lifeRingsUsed) {
		System.out.println("retry " + score + " " + causeOfDeath);
	}
}
