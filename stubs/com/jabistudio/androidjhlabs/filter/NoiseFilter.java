package com.jabistudio.androidjhlabs.filter;

/**
 * Stand-in for com.jabistudio.androidjhlabs.filter.NoiseFilter (not served): hands the pixel work
 * to the served com.jhlabs.image.NoiseFilter.
 */
public class NoiseFilter extends com.jhlabs.image.NoiseFilter {

	public int[] filter(int[] pixels, int width, int height) {
		return JhlabsPixels.filter(this, pixels, width, height);
	}
}
