/*
 * Applies one of eleven numbered effects to a source bitmap, and can merge that bitmap with a
 * paper texture. ApplyEffectToImg leaves its result in the shared field tempBitmap and returns it.
 * Effects 1 and 4 draw through a ColorMatrix, effects 2 and 9 paint gradients onto a mutable copy,
 * and the rest convert pixels to an int array, run a jhlabs filter and wrap the result in a new
 * bitmap. The sepia path needs shaderVignette to fill tempBitmap before toColorEffect reads it.
 * recycleBitmap frees both bitmaps and nulls both fields, so it must be called last.
 */
package com.escrow.editorpack;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import com.jabistudio.androidjhlabs.filter.DiffuseFilter;
import com.jabistudio.androidjhlabs.filter.ExposureFilter;
import com.jabistudio.androidjhlabs.filter.NoiseFilter;
import com.jabistudio.androidjhlabs.filter.PosterizeFilter;
import com.jabistudio.androidjhlabs.filter.RescaleFilter;
import com.jabistudio.androidjhlabs.filter.SolarizeFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;
import com.example.utils.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

public class PhotoThumb {

	/**
	 * Used only to open assets in getPaperSketchThumb.
	 */
	Context	context;

	/**
	 * Read once in the constructor, and every effect sizes its output from them, so they must
	 * match bmpOriginal.
	 */
	int		width, height;
	Bitmap bmpOriginal = null;
	/**
	 * Holds the latest effect result; branches overwrite it, and the sepia branch reads it between
	 * two steps.
	 */
	Bitmap tempBitmap = null;
	public PhotoThumb(Context context, Bitmap getbmpOriginal) {
		this.context = context;
		bmpOriginal = getbmpOriginal;

		// Dereferences the argument at once, so a null bitmap fails here.
		width = bmpOriginal.getWidth();
		height = bmpOriginal.getHeight();

	}

	/**
	 * Picks the effect by number, 0 to 10, and returns tempBitmap; for any other number tempBitmap
	 * is returned unchanged, which is null on a first call.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Bitmap ApplyEffectToImg(int effectNo) {

		ColorMatrix cm = new ColorMatrix();
		int[] pixels = new int[width * height];

		switch (effectNo) {

			case 0:
				// No copy is made, so afterwards tempBitmap and bmpOriginal are the same object.
				tempBitmap = bmpOriginal;
				break;
			case 1:

				// Grayscale
				cm.setSaturation(0);
				// A null second argument makes toColorEffect draw bmpOriginal.
				tempBitmap = toColorEffect(cm, null);

				break;

			// setPopArtGradient stores its own result in tempBitmap, so nothing is assigned here.
			case 2:
				// Pop Art
				setPopArtGradient();
				break;
			case 3:
				// Solarize
				SolarizeFilter solarizefilter = new SolarizeFilter();
				// Reads ARGB ints, filters them, then builds a new ARGB_8888 bitmap of the same
				// size; cases 5 to 8 and 10 repeat this pattern.
				pixels = AndroidUtils.bitmapToIntArray(bmpOriginal);
				pixels = solarizefilter.filter(pixels, width, height);
				tempBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
				break;
			case 4:
				// Sepia
				cm.set(new float[] { .393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0,
						0, 0, 0, 0, 1f, 0, 0, 0, 0, 0, 1f });
				// Order matters: this copies the original and darkens its edges into tempBitmap,
				// then the next line tints that darkened copy, so the vignette is sepia too.
				shaderVignette();

				tempBitmap = toColorEffect(cm, tempBitmap);

				break;
			case 5:
				// Diffuse
				DiffuseFilter diffusefilter = new DiffuseFilter();
				pixels = AndroidUtils.bitmapToIntArray(bmpOriginal);
				pixels = diffusefilter.filter(pixels, width, height);
				tempBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

				break;
			case 6:
				// Expose
				ExposureFilter exposefilter = new ExposureFilter();
				pixels = AndroidUtils.bitmapToIntArray(bmpOriginal);
				pixels = exposefilter.filter(pixels, width, height);
				tempBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
				break;
			case 7:
				// Posterize
				PosterizeFilter posteri = new PosterizeFilter();
				// Limits each colour channel to five levels.
				posteri.setNumLevels(5);
				pixels = AndroidUtils.bitmapToIntArray(bmpOriginal);
				pixels = posteri.filter(pixels, width, height);
				tempBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
				break;
			case 8:
				// Noise
				NoiseFilter noisefilter = new NoiseFilter();
				pixels = AndroidUtils.bitmapToIntArray(bmpOriginal);
				pixels = noisefilter.filter(pixels, width, height);
				tempBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
				break;
			case 9:
				vignette();
				break;

			case 10:

				RescaleFilter rescalefilter = new RescaleFilter();
				// getValue turns 150 into 1.5, the scale factor for the filter.
				rescalefilter.setScale(getValue(150));
				pixels = AndroidUtils.bitmapToIntArray(bmpOriginal);
				pixels = rescalefilter.filter(pixels, width, height);
				tempBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
				break;
			default:
				break;
		}
		return tempBitmap;
	}

	/**
	 * Every effect and both merge methods dereference bmpOriginal, so none may run after this.
	 */
	public void recycleBitmap() {
		if (bmpOriginal != null) {
			bmpOriginal.recycle();
			bmpOriginal = null;
		}

		if (tempBitmap != null) {
			tempBitmap.recycle();
			tempBitmap = null;
		}
	}

	/**
	 * The thumbnail merged with the paper in the assets at assetPath; throws IOException when that
	 * asset is missing.
	 */
	public Bitmap getPaperSketchThumb(String assetPath) throws IOException {
		InputStream in = context.getAssets().open(assetPath);
		Bitmap paper = BitmapFactory.decodeStream(in);
		in.close();
		return new BitmapUtils().mergeBitmapEffect(bmpOriginal, paper);
	}

	/**
	 * The thumbnail merged with the paper saved at path.
	 */
	public Bitmap getPaperSketchThumbFromLocal(String path) {
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
		// that null is passed straight to the merge.
		return new BitmapUtils().mergeBitmapEffect(bmpOriginal, BitmapFactory.decodeFile(path));
	}

	/**
	 * Treats the argument as a percentage, for example 150 gives 1.5.
	 */
	private float getValue(int value) {
		return value / 100.0f;
	}

	/**
	 * The argument only chooses the source: when it is non-null, tempBitmap is drawn, otherwise
	 * bmpOriginal.
	 */
	private Bitmap toColorEffect(ColorMatrix cm, Bitmap bmp) {

		// RGB_565 has no alpha channel, so any transparency in the source is lost.
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(filter);
		if (bmp != null)
			c.drawBitmap(tempBitmap, 0, 0, paint);
		else
			c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	/**
	 * Copies the original into a mutable ARGB_8888 bitmap, then paints a radial gradient over it
	 * that runs from transparent at the centre to opaque black at the radius.
	 */
	public void vignette() {
		tempBitmap = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
		// For a 600 px wide image the radius is 500, centred at x 300, so the darkening reaches
		// full black only beyond the short edges.
		float radius = (float) (width / 1.2);
		RadialGradient gradient = new RadialGradient(
				width / 2, height / 2, radius, 0, 0xFF000000, Shader.TileMode.CLAMP);

		Canvas canvas = new Canvas(tempBitmap);
		// Covers the copy with black at alpha 1 of 255 before the gradient is drawn.
		canvas.drawARGB(1, 0, 0, 0);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setShader(gradient);
		Rect rect = new Rect(0, 0, width, height);
		RectF rectf = new RectF(rect);
		canvas.drawRect(rectf, paint);
		// With SRC_IN, the following draw keeps source pixels only where the canvas already has
		// alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(tempBitmap, rect, rect, paint);
	}

	/**
	 * Darkens the four edges of a fresh copy of the original, leaving the result in tempBitmap.
	 */
	public void shaderVignette() {

		// The old bitmap is not recycled here; only the reference is dropped.
		if (tempBitmap != null) {
			tempBitmap = null;
		}
		tempBitmap = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);

		Canvas canvas = new Canvas(this.tempBitmap);

		// Each edge band is one fifth of the dimension, and the gradient covers the whole band.
		int bandLeftRight = this.width / 5;
		// For a 500 × 400 image the side bands are 100 px wide and the top and bottom bands are 80
		// px tall.
		int bandTopBottom = this.height / 5;

		// Runs from opaque black at x 0 to transparent at the band's inner edge; CLAMP keeps the
		// end colours beyond that span.
		Shader linGradLR = new LinearGradient(
				0,
				this.height / 2,
				bandLeftRight,
				this.height / 2,
				0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
		Shader linGradTB = new LinearGradient(
				this.width / 2,
				0,
				this.width / 2,
				bandTopBottom,
				0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
		// Mirror of the left gradient, running from the right edge inward.
		Shader linGradRL = new LinearGradient(
				this.width,
				this.height / 2,
				this.width - bandLeftRight,
				this.height / 2,
				0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
		Shader linGradBT = new LinearGradient(
				this.width / 2,
				this.height,
				this.width / 2,
				this.height - bandTopBottom,
				0xFF000000, 0x00000000, Shader.TileMode.CLAMP);

		Paint paint = new Paint();
		paint.setShader(linGradLR);
		paint.setAntiAlias(true);
		paint.setDither(true);
		// Paint alpha scales the shader colours, so the outer edge reaches only about half-opaque
		// black.
		paint.setAlpha(125);

		// Corners lie in two bands, so they get darker than the rest of the edge.
		Rect rect = new Rect(0, 0, bandLeftRight, height);
		RectF rectf = new RectF(rect);
		canvas.drawRect(rectf, paint);

		paint.setShader(linGradTB);
		rect = new Rect(0, 0, width, bandTopBottom);
		rectf = new RectF(rect);
		canvas.drawRect(rectf, paint);

		paint.setShader(linGradRL);
		rect = new Rect(width - bandLeftRight, 0, width, height);
		rectf = new RectF(rect);
		canvas.drawRect(rectf, paint);

		paint.setShader(linGradBT);
		rect = new Rect(0, height - bandTopBottom, width, height);
		rectf = new RectF(rect);
		canvas.drawRect(rectf, paint);

	}

	public void setPopArtGradient() {
		// Five colours, spread from top to bottom.
		int[] colors = { Color.parseColor("#FFD900"), Color.parseColor("#FF5300"), Color.parseColor("#FF0D00"),
				Color.parseColor("#AD009F"), Color.parseColor("#1924B1") };
		// Because the first stop is at 0.2, the top fifth is plain first colour, for example the
		// top 100 px of a 500 px tall image.
		float[] colorPositions = { 0.2f, 0.4f, 0.6f, 0.8f, 1.0f };

		if (tempBitmap != null) {
			tempBitmap = null;
		}
		tempBitmap = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);

		Canvas canvas = new Canvas(this.tempBitmap);

		LinearGradient grad = new LinearGradient(
				0,
				0,
				0,
				canvas.getHeight(),
				colors, colorPositions,
				Shader.TileMode.CLAMP);

		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		// Alpha 110 of 255 is about 43 percent, so the photo shows through the colour.
		p.setAlpha(110);
		p.setShader(grad);
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), p);

	}
}
