/*
 * Backs a grid with one ImageView per ImageData in the given list, reusing a recycled ImageView
 * when the grid passes one in. Each cell's picture is decoded from the download directory, under
 * the file name taken from the last path segment of that entry's image URL.
 */
package com.prirevik.promoter.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prirevik.promoter.network.AssetDownloader;

import java.util.List;

/**
 * Grid adapter of the promotion screen: one cell per promoted app, showing its image from the
 * download folder.
 */
public class ImageAdapter extends BaseAdapter {

	private final Context context;
	private final List<ImageData> images;

	public ImageAdapter(Context context, List<ImageData> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		String url = images.get(position).getImageURL();
		// The text after the last "/" is the file name: "a/b/pic.png" gives "pic.png". A URL with
		// no "/" is used whole, since lastIndexOf returns -1 and the substring starts at 0.
		String path = AssetDownloader.getDownloadDirectory() + url.substring(url.lastIndexOf("/") + 1);
		// decodeFile returns null for a missing or undecodable file, which leaves the cell blank.
		imageView.setImageBitmap(BitmapFactory.decodeFile(path));
		return imageView;
	}
}
