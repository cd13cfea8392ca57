/*
 * Holds static layout data set from outside the game: the screen rectangles of four item buttons,
 * which InputListener uses for touch tests, and the position and size of a progress area.
 */
package com.prirevik.flyer.game;

import android.graphics.Rect;

public class LayoutInformation {
	private static boolean hasItemLayoutBeenSet = false;
	public static Rect shotgunButtonRect;
	public static Rect bombButtonRect;
	public static Rect automaticButtonRect;
	public static Rect shieldButtonRect;
	private static int progressX;
	private static int progressY;
	private static int progressWidth;
	private static int progressHeight;
	
	// Getters and Setters

	public static int[] getProgressUpdates() {
		// Returns a new array in the order x, y, width, height, matching the order of the setter's
		// parameters.
		return new int[] {progressX, progressY, progressWidth, progressHeight};
	}
	
	public static void setProgressUpdates(int newProgressX, int newProgressY, int newProgressWidth, int newProgressHeight) {
		progressX = newProgressX;
		progressY = newProgressY;
		progressWidth = newProgressWidth;
		progressHeight = newProgressHeight;
	}

	/**
	 * Callers must check this before reading the button rectangles, because they stay null until
	 * setItemLayoutInformation runs.
	 */
	public static boolean getHasItemLayoutBeenSet() {
		return hasItemLayoutBeenSet;
	}
	
	public static void setItemLayoutInformation(Rect shotgunButtonRect, Rect bombButtonRect, Rect automaticButtonRect, Rect shieldButtonRect) {
		hasItemLayoutBeenSet = true;
		LayoutInformation.shotgunButtonRect = shotgunButtonRect;
		LayoutInformation.bombButtonRect = bombButtonRect;
		LayoutInformation.automaticButtonRect = automaticButtonRect;
		LayoutInformation.shieldButtonRect = shieldButtonRect;
	}
}
