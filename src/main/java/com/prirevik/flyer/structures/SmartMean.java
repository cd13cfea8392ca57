package com.prirevik.flyer.structures;

/**
 * Moving average over the last windowSize values.
 */
public class SmartMean {

	private final float[] values;
	private int count;
	private int next;
	private float sum;

	public SmartMean(int windowSize) {
		// A windowSize of 0 makes addValue fail on its first call.
		values = new float[windowSize];
	}

	public void addValue(float value) {
		// The oldest value leaves the sum as the new one takes its slot.
		sum += value - values[next];
		values[next] = value;
		next = (next + 1) % values.length;
		if (count < values.length) {
			count++;
		}
	}

	public boolean hasEnoughData() {
		return count == values.length;
	}

	public float getMean() {
		// Until the window fills, this is the mean of the values seen so far; for example, 2 and 4
		// give 3.
		return count == 0 ? 0 : sum / count;
	}
}
