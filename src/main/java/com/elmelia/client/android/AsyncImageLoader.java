package com.elmelia.client.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class used for loading images asynchronously. 
 * This class runs in its thread, decodes the image and
 * passes the result to the callback when it is done.
 * 
 */
public class AsyncImageLoader extends Thread {

	private String mURL;
	private AsyncImageCallback mCallback;

	/**
	 * Constructor for the class.
	 * 
	 * @param url
	 *            the url
	 * @param callback
	 *            the callback
	 */
	public AsyncImageLoader(String url, AsyncImageCallback callback) {
		this.mURL = url;
		this.mCallback = callback;
		// The thread starts from the constructor, so the callback can fire before the
		// constructor's caller continues.
		this.start();
	}

	@Override
	public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(mURL)
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream inputStream = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			// A null bitmap and an IOException report the same thing: a null bitmap with size 0x0.
			if (bitmap == null) {
				// the response could not be decoded as an image
				mCallback.onImageReceived(mURL, null, 0, 0);
				return;
			}

			mCallback.onImageReceived(mURL, bitmap, bitmap.getWidth(),
					bitmap.getHeight());
		} catch (IOException e) {
			mCallback.onImageReceived(mURL, null, 0, 0);
		}
	}

	interface AsyncImageCallback {
		/**
		 * Method called after image has been loaded asynchronously.
		 * 
		 * @param url
		 *            the url
		 * @param bitmap
		 *            the bitmap
		 * @param width
		 *            the width
		 * @param height
		 *            the height
		 */
		public void onImageReceived(String url, Bitmap bitmap, int width, int height);
	}
}
