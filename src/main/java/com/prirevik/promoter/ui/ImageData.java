package com.prirevik.promoter.ui;

/**
 * One line of the promotion config: the promoted app's image, package, main activity, store URL
 * and tagline. A field whose column is "-" stays empty.
 */
public class ImageData {

	/**
	 * Every field starts as "", so a getter returns null only after a setter was given null.
	 */
	private String imageURL = "";
	private String appPackage = "";
	private String mainActivity = "";
	private String googlePlayURL = "";
	private String tagline = "";

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getAppPackage() {
		return appPackage;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public String getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(String mainActivity) {
		this.mainActivity = mainActivity;
	}

	public String getGooglePlayURL() {
		return googlePlayURL;
	}

	public void setGooglePlayURL(String googlePlayURL) {
		this.googlePlayURL = googlePlayURL;
	}

	public void setTagline(String tagline) {
		this.tagline = tagline;
	}
}
