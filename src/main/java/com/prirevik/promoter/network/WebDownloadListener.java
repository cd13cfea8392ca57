package com.prirevik.promoter.network;

public interface WebDownloadListener {
	//callback for listeners of async download operations
	public void onFinished();
	public void onFailed();
	/**
	 * Reports download progress as a percentage plus the amount downloaded and the total size.
	 */
	public void onProgress(int percent, int downloadSoFar, int totalSize);
}
