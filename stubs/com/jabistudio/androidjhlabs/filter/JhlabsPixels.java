package com.jabistudio.androidjhlabs.filter;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

/**
 * Part of the stand-in for com.jabistudio.androidjhlabs (not served): runs a served
 * com.jhlabs.image filter over an ARGB pixel array through a java.awt BufferedImage.
 */
class JhlabsPixels {

	static int[] filter(BufferedImageOp op, int[] pixels, int width, int height) {
		BufferedImage src = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		src.setRGB(0, 0, width, height, pixels, 0, width);
		return op.filter(src, null).getRGB(0, 0, width, height, null, 0, width);
	}
}
