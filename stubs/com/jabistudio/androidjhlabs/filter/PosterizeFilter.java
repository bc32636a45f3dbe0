package com.jabistudio.androidjhlabs.filter;

/**
 * Stand-in for com.jabistudio.androidjhlabs.filter.PosterizeFilter (not served): hands the pixel work
 * to the served com.jhlabs.image.PosterizeFilter.
 */
public class PosterizeFilter extends com.jhlabs.image.PosterizeFilter {

	public int[] filter(int[] pixels, int width, int height) {
		return JhlabsPixels.filter(this, pixels, width, height);
	}
}
