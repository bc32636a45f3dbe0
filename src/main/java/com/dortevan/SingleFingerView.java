package com.dortevan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrivik.MultiStickersActivity;
import com.example.fotoeditor.R;

import java.util.ArrayList;

/**
 * A callout or sticker over the photo: mView shows the drawable as its background, dragging it
 * moves it, and dragging the push view at its corner scales and rotates it around its centre.
 * Touching either selects it in the owning activity (CallOutActivity or MultiStickersActivity).
 */
public class SingleFingerView extends FrameLayout implements View.OnTouchListener {

	public ImageView mView;
	ImageView mPushView;
	int w, h;
	float downX, downY, startX, startY, cornerX, cornerY;

	public SingleFingerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mView = new ImageView(context);
		mPushView = new ImageView(context);
		mPushView.setImageResource(R.drawable.push_btn_unpresed);
		// mView starts at 0 x 0 and gets its size only from setDrawable.
		addView(mView, new LayoutParams(0, 0));
		addView(mPushView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mView.setOnTouchListener(this);
		mPushView.setOnTouchListener(this);
	}

	public void setDrawable(Drawable d) {
		// With its own size as the bounds, the fit factor is 1, so the drawable shows unscaled.
		setDrawable(d, d.getIntrinsicWidth(), d.getIntrinsicHeight());
	}

	/** Shows d at its own size, shrunk (keeping its shape) to fit photoWidth x photoHeight. */
	public void setDrawable(Drawable d, int photoWidth, int photoHeight) {
		// Capped at 1, so a drawable is shrunk but never enlarged; a 400x200 drawable on a 300x300
		// photo gets 0.75 and shows at 300x150.
		float f = Math.min(1f, Math.min((float) photoWidth / d.getIntrinsicWidth(), (float) photoHeight / d.getIntrinsicHeight()));
		w = Math.round(d.getIntrinsicWidth() * f);
		h = Math.round(d.getIntrinsicHeight() * f);
		mView.setBackgroundDrawable(d);
		mView.setLayoutParams(new LayoutParams(w, h));
		placePushView();
	}

	public void hidePushView() {
		mPushView.setVisibility(View.INVISIBLE);
	}

	public void showPushView() {
		mPushView.setVisibility(View.VISIBLE);
	}

	/** Puts the push view's centre on mView's (scaled, rotated) bottom-right corner. */
	void placePushView() {
		// Half of the unscaled size, scaled, then rotated by mView's rotation; this matches where
		// the corner lands because scale and rotation pivot on the view's centre by default.
		double a = Math.toRadians(mView.getRotation()), x = w / 2f * mView.getScaleX(), y = h / 2f * mView.getScaleY();
		cornerX = (float) (x * Math.cos(a) - y * Math.sin(a));
		cornerY = (float) (x * Math.sin(a) + y * Math.cos(a));
		float half = mPushView.getDrawable().getIntrinsicWidth() / 2f;
		// getX already includes the drag translation; subtracting half centres the push view on
		// the corner.
		mPushView.setTranslationX(mView.getX() + w / 2f + cornerX - half);
		mPushView.setTranslationY(mView.getY() + h / 2f + cornerY - half);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			select();
			downX = e.getRawX();
			downY = e.getRawY();
			// Where the dragged point starts: mView's offset, or the corner relative to the centre.
			startX = v == mView ? mView.getTranslationX() : cornerX;
			startY = v == mView ? mView.getTranslationY() : cornerY;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// The dragged point's new value: its value at ACTION_DOWN plus the finger's travel in
			// screen coordinates.
			float x = startX + e.getRawX() - downX, y = startY + e.getRawY() - downY;
			if (v == mView) {
				mView.setTranslationX(x);
				mView.setTranslationY(y);
			} else {
				// Scale is the corner's distance from the centre over the unscaled half-diagonal,
				// and rotation is its angle minus the unrotated corner's angle; a 200x140 view
				// whose corner (100, 70) is dragged to (-140, 200) gets 244/122 = 2 and 125 - 35 =
				// 90 degrees.
				float s = (float) (Math.hypot(x, y) / Math.hypot(w / 2f, h / 2f));
				mView.setScaleX(s);
				mView.setScaleY(s);
				mView.setRotation((float) Math.toDegrees(Math.atan2(y, x) - Math.atan2(h, w)));
			}
			placePushView();
		}
		// Consuming ACTION_DOWN is what makes the later ACTION_MOVE events arrive here.
		return true;
	}

	void select() {
		// The owner must tag each view with its Integer position; it indexes alphaList, and a
		// missing tag fails on unboxing.
		int pos = (Integer) getTag();
		boolean callout = getContext() instanceof CallOutActivity;
		ArrayList<SingleFingerView> views = callout ? CallOutActivity.viewsList : MultiStickersActivity.viewsList;
		// Hides every push view first, so only the selected one is left visible.
		for (SingleFingerView sfv : views)
			sfv.hidePushView();
		showPushView();
		if (callout) {
			CallOutActivity.selectedPos = pos;
			CallOutActivity.opacity.setProgress(CallOutActivity.alphaList.get(pos));
		} else {
			MultiStickersActivity.selectedPos = pos;
			MultiStickersActivity.opacity.setProgress(MultiStickersActivity.alphaList.get(pos));
		}
	}
}
