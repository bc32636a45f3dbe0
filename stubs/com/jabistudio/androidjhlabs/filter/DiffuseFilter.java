package com.jabistudio.androidjhlabs.filter;

/**
 * Stand-in for com.jabistudio.androidjhlabs.filter.DiffuseFilter (not served): hands the pixel work
 * to the served com.jhlabs.image.DiffuseFilter.
 */
public class DiffuseFilter extends com.jhlabs.image.DiffuseFilter {

	public int[] filter(int[] pixels, int width, int height) {
		return JhlabsPixels.filter(this, pixels, width, height);
	}
}
