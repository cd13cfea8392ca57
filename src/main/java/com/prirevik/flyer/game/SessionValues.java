/*
 * Keeps per-session strings and an audio flag in one lazily created instance. After clear, the
 * next getInstance returns a fresh object with null strings and false.
 */
package com.prirevik.flyer.game;

/**
 * Singleton session values class -- basically a data holder
 */
public class SessionValues {
	
	private static SessionValues INSTANCE;
	
	public String challengeData;
	public String playerData;
	public String obstaclesData;
	public String email;
	public String username;
	public String password;
	public boolean playAudio;
	
	public static SessionValues getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SessionValues();
		}
		return INSTANCE;
	}
	
	public static void clear() {
		INSTANCE = null;
	}
	
	private SessionValues() {}

	public void load() {}
	
}
