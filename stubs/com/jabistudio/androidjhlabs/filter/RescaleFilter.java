package com.jabistudio.androidjhlabs.filter;

/**
 * Stand-in for com.jabistudio.androidjhlabs.filter.RescaleFilter (not served): hands the pixel work
 * to the served com.jhlabs.image.RescaleFilter.
 */
public class RescaleFilter extends com.jhlabs.image.RescaleFilter {

	public int[] filter(int[] pixels, int width, int height) {
		return JhlabsPixels.filter(this, pixels, width, height);
	}
}
