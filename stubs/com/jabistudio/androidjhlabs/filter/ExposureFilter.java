package com.jabistudio.androidjhlabs.filter;

/**
 * Stand-in for com.jabistudio.androidjhlabs.filter.ExposureFilter (not served): hands the pixel work
 * to the served com.jhlabs.image.ExposureFilter.
 */
public class ExposureFilter extends com.jhlabs.image.ExposureFilter {

	public int[] filter(int[] pixels, int width, int height) {
		return JhlabsPixels.filter(this, pixels, width, height);
	}
}
