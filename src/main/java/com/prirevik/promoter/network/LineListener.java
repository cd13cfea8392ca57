/*
 * Receives text line by line, plus separate completion and failure callbacks.
 */
package com.prirevik.promoter.network;

public interface LineListener {
	public void onLine(String line);
	public void onComplete();
	public void onFailed();
}
