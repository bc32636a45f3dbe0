/*
 * Paints blurred, round-capped strokes that show one of two supplied bitmaps through a
 * BitmapShader, and can swap which bitmap is the background and which one the strokes show. Touch
 * events build a Path; on release the path is frozen with its own Paint into a list that onDraw
 * replays over the ImageView's image, drawing the live path last. setBitmaps must run before
 * drawing or toggling, because every shader and the inverse-mode background come from those two
 * bitmaps.
 */
package com.example.fotoeditor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader.TileMode;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import drawView.PathModel;

import java.util.ArrayList;
import java.util.Iterator;

public class TestInverseDrawingView extends ImageView
{
	/**
	 * Offscreen bitmap sized to the display's pixel width and height at construction; mCanvas
	 * draws into it.
	 */
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private Paint mBitmapPaint, fillPaint;
	private BitmapShader fillBMPshader;
	private BitmapShader eraseBMPShader;
	
	/**
	 * Committed strokes in drawing order, each with its own Paint; undonePaths works as a stack
	 * whose last element is the next redo.
	 */
	private ArrayList<PathModel> paths = new ArrayList<PathModel>();
	private ArrayList<PathModel> undonePaths = new ArrayList<PathModel>();
	Bitmap fillBMp;
	Bitmap eraseBmp;
	public boolean isInverse;
	public int width,height;
	public int paintAlpha=255;
	int brushSize=20, eraserSize=20, blurSize=20;
	Context context;
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TestInverseDrawingView(Activity c) {
	super(c);
	DisplayMetrics metrics = new DisplayMetrics();
	c.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	int w = metrics.widthPixels;
	int h = metrics.heightPixels;	
	context = c;

	mPath = new Path();	
	mBitmapPaint = new Paint();
	
	setLayerType (View.LAYER_TYPE_HARDWARE,mBitmapPaint);

	
	mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	mCanvas = new Canvas(mBitmap);
	
	// Paint for the stroke in progress; setBrushSize and setHardnessSize change its width and
	// blur, and inversePaint sets its shader.
	fillPaint = new Paint();
	fillPaint.setColor(Color.WHITE);
	fillPaint.setStyle(Paint.Style.STROKE);
	fillPaint.setStrokeWidth(brushSize);		
	fillPaint.setStrokeCap(Paint.Cap.ROUND);
	fillPaint.setMaskFilter(new BlurMaskFilter(blurSize, BlurMaskFilter.Blur.NORMAL));
	
	
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	if(isInverse){
		
		canvas.drawBitmap(fillBMp, 0, 0, null);
	}
	Iterator<PathModel> i = paths.iterator();
	while(i.hasNext())
	{
		PathModel p = i.next();
		canvas.drawPath(p.path, p.p);
	}
	
	canvas.drawPath(mPath, fillPaint);
	}
	
	private float mX, mY;
	private static final float TOUCH_TOLERANCE = 4;
	
	private void touch_start(float x, float y) {
	mPath.moveTo(x, y);
	mX = x;
	mY = y;
	}
	
	private void touch_move(float x, float y) {
	float dx = Math.abs(x - mX);
	float dy = Math.abs(y - mY);
	// Moves under 4 px on both axes are dropped; the curve uses the old point as control and ends
	// at the midpoint, so (10,10) to (16,10) ends at (13,10).
	if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	mX = x;
	mY = y;
	
	mCanvas.drawPath(mPath, fillPaint);
	}
	}
	
	private void touch_up() {
	mPath.lineTo(mX, mY);
	
	// A fresh Paint per stroke keeps later brush, blur or shader changes from altering strokes
	// already committed.
	Paint fillPaint2 = new Paint();
	fillPaint2.setColor(Color.WHITE);
	fillPaint2.setStyle(Paint.Style.STROKE);
	fillPaint2.setStrokeWidth(brushSize);
	if(!isInverse){
		fillPaint2.setShader(fillBMPshader);
	}
	else
	{
		fillPaint2.setShader(eraseBMPShader);
	}
	
	// commit the path to our offscreen
	
	fillPaint2.setStrokeCap(Paint.Cap.ROUND);
	fillPaint2.setMaskFilter(new BlurMaskFilter(blurSize, BlurMaskFilter.Blur.NORMAL));
	mCanvas.drawPath(mPath, fillPaint2);
	
	// kill this so we don't double draw
	paths.add(new PathModel(mPath, fillPaint2));
	mPath = new Path();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	float x = event.getX();
	float y = event.getY();
	
	// Returning true claims the gesture so MOVE and UP keep arriving; other actions leave the path
	// unchanged.
	switch (event.getAction()) {
	case MotionEvent.ACTION_DOWN:
	touch_start(x, y);
	invalidate();
	break;
	case MotionEvent.ACTION_MOVE:
	touch_move(x, y);
	invalidate();
	break;
	case MotionEvent.ACTION_UP:
	touch_up();
	invalidate();
	break;
	}
	return true;
	}
	public void resetPath(boolean reset){
		mPath.reset();
	}

	/**
	 * The image is chosen from the mode before the flip; afterwards each stroke gets a shader on
	 * the new mode's bitmap plus paintAlpha, and the offscreen canvas is covered with the other
	 * bitmap.
	 */
	public void inversePaint(){
		if(!isInverse){

			setImageBitmap(fillBMp);
		}
		else
		{
			setImageBitmap(eraseBmp);
		}
		
		isInverse = (!isInverse);
		
		Iterator<PathModel> i = paths.iterator();
		while(i.hasNext())
		{
			PathModel p = i.next();
			if(!isInverse){
				mCanvas.drawBitmap(eraseBmp, 0, 0, null);
				p.p.setShader(new BitmapShader(fillBMp, TileMode.REPEAT, TileMode.REPEAT));
				p.p.setAlpha(paintAlpha);

			}
			else
			{
				mCanvas.drawBitmap(fillBMp, 0, 0, null);
				p.p.setAlpha(paintAlpha);

				p.p.setShader(new BitmapShader(eraseBmp, TileMode.REPEAT, TileMode.REPEAT));

			}
		}			
		if(!isInverse){
			fillPaint.setShader(fillBMPshader);

		}
		else
		{
			fillPaint.setShader(eraseBMPShader);

		}
		invalidate();
	}
	
	public void onClickRedo(){
		if(undonePaths.size() > 0){
			paths.add(undonePaths.remove(undonePaths.size() - 1));
			invalidate();
		}		
	}

	public void onClickUndo(){
		// The shader is reset to the current mode's bitmap before the stroke moves to undonePaths,
		// which inversePaint and updatePaintAlpha never walk.
		if(paths.size() > 0){
			if(isInverse){
				paths.get(paths.size()-1).p.setShader(new BitmapShader(eraseBmp, 
						TileMode.REPEAT, TileMode.REPEAT));
				
			}
			else{
				paths.get(paths.size()-1).p.setShader(new BitmapShader(fillBMp, 
						TileMode.REPEAT, TileMode.REPEAT));

			}
			undonePaths.add(paths.remove(paths.size()-1));
			invalidate();
		}
	}
	
	public void setBrushSize(int brushSize)
	{
		this.brushSize = brushSize;
		fillPaint.setStrokeWidth(this.brushSize);
	}
	public void setHardnessSize(int blurSize)
	{
		this.blurSize = blurSize;
		fillPaint.setMaskFilter(new BlurMaskFilter(this.blurSize, BlurMaskFilter.Blur.NORMAL));
	}
	public void setBitmaps(Bitmap fillBmp, Bitmap eraseBmp){
		fillBMp = fillBmp;
		this.eraseBmp = eraseBmp;

		fillBMPshader = new BitmapShader(fillBMp, 
				TileMode.REPEAT, TileMode.REPEAT);
		eraseBMPShader = new BitmapShader(eraseBmp, 
				TileMode.REPEAT, TileMode.REPEAT);

		// Pre-flipping cancels the flip inside inversePaint, so the mode stays while the image and
		// every shader are rebuilt: with isInverse false it becomes true, inversePaint shows
		// eraseBmp and flips it back to false.
		isInverse = (!isInverse);
		inversePaint();
		invalidate();

	}
	/**
	 * Only inverse mode changes strokes, giving each paintAlpha (0 to 255) and an eraseBmp shader;
	 * otherwise the view is just redrawn.
	 */
	public void updatePaintAlpha(){
		Iterator<PathModel> i = paths.iterator();
		while(i.hasNext())
		{
			PathModel p = i.next();
			if(isInverse){
				mCanvas.drawBitmap(fillBMp, 0, 0, null);
				p.p.setAlpha(paintAlpha);
				p.p.setShader(new BitmapShader(eraseBmp, TileMode.REPEAT, TileMode.REPEAT));

			}
		}
		invalidate();
	}
}
