package com.jabistudio.androidjhlabs.filter;

/**
 * Stand-in for com.jabistudio.androidjhlabs.filter.SolarizeFilter (not served): hands the pixel work
 * to the served com.jhlabs.image.SolarizeFilter.
 */
public class SolarizeFilter extends com.jhlabs.image.SolarizeFilter {

	public int[] filter(int[] pixels, int width, int height) {
		return JhlabsPixels.filter(this, pixels, width, height);
	}
}
