package com.prirevik.flyer.game;

import com.badlogic.gdx.Gdx;

/**
 * Calculates values for drawing textures on the screen such that they appear to be the same size
 * on every density
 * 
 */
public class DeviceHelper {
	/* This value should be the PPI (pixels per inch) value for the platform that was used 
	 * to determine the BASE_WIDTH and BASE_HEIGHT values */
	private static final float BASE_DENSITY = 217;

	// This value should be the width in inches of the device on which the images were sized on
	private static final float BASE_WIDTH = 3.686636f;

	// This value should be the height in inches of the device on which the images were sized on
	private static final float BASE_HEIGHT = 2.2119815f;

	/**
	 * Width is always the longer screen side and height the shorter, so landscape values result
	 * whatever the device orientation.
	 */
	private int width;
	private int height;
	private float ppiX;
	private float ppiY;
	private float density;
	private float xScale;
	private float yScale;
	private float xScaleInverse;
	private float yScaleInverse;

	public DeviceHelper() {
		// get width and height
		width = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		height = Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		if (height > width) {
			Gdx.app.error("DeviceHelper constructor", "height is bigger than width");
		}

		Gdx.app.log("DeviceHelper width", String.valueOf(width));
		Gdx.app.log("DeviceHelper height", String.valueOf(height));

		// get the pixels per inch in the x and y directions
		ppiX = Gdx.graphics.getPpiX();
		ppiY = Gdx.graphics.getPpiY();
		density = Gdx.graphics.getDensity();

		Gdx.app.log("DeviceHelper ppiX", String.valueOf(ppiX));
		Gdx.app.log("DeviceHelper ppiY", String.valueOf(ppiY));

		// figure scale so textures will look the same size in inches
		// i.e. if an image is 1 inch long on the target resolution (which is the base resolution)
		// it will be 1 inch on any other resolution
		xScale = ppiX / BASE_DENSITY * (width / ppiX / BASE_WIDTH);
		yScale = ppiY / BASE_DENSITY * (height / ppiY / BASE_HEIGHT);
		// in order to account for images that are too small, we might need to have higher res
		// images, so we increase the scale so as to accomodate the larger images
		xScale = Math.max(xScale, yScale);
		yScale = Math.max(xScale, yScale);

		// Inverses are precomputed once here; a screen size of zero would make them infinite.
		xScaleInverse = 1 / xScale;
		yScaleInverse = 1 / yScale;
		
		Gdx.app.log("DeviceHelper xScale", String.valueOf(xScale));
		Gdx.app.log("DeviceHelper yScale", String.valueOf(yScale));
	}

	public int getScreenWidth() {
		return width;
	}

	public int getScreenHeight() {
		return height;
	}

	public float getPixelsPerInchX() {
		return ppiX;
	}

	public float getPixelsPerInchY() {
		return ppiY;
	}

	public float getTextureXScaleFactor() {
		return xScale;
	}

	public float getTextureYScaleFactor() {
		return yScale;
	}

	public float getTextureXScaleInverseFactor() {
		return xScaleInverse;
	}

	public float getTextureYScaleInverseFactor() {
		return yScaleInverse;
	}

	public float getDensity() {
		return density;
	}

}
