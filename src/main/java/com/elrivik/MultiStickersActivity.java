/*
 * Lets the user lay several stickers over the picture in Utils.tempbitmap, fade the selected one
 * with a seek bar, and flatten the result back into Utils.tempbitmap. A popup opens
 * StickerGridActivity for one asset folder with request code 7. On return, the bitmap left in
 * StickerGridActivity.bmp becomes a new SingleFingerView. The static viewsList, alphaList and
 * selectedPos are shared by index: entry i of each list belongs to the same sticker, and
 * selectedPos indexes both.
 */
package com.elrivik;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dortevan.SingleFingerView;
import com.escrow.BitmapUtils.Utils;
import com.example.fotoeditor.R;

import java.io.IOException;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MultiStickersActivity extends Activity implements SeekBar.OnSeekBarChangeListener{

	/**
	 * Stickers in the order they were added; each view's tag is its index here, which alphaList
	 * and selectedPos rely on.
	 */
	public static ArrayList<SingleFingerView> viewsList = new ArrayList<SingleFingerView>();
	/**
	 * Last alpha set for the sticker at the same index in viewsList; a new sticker starts at 255,
	 * fully opaque.
	 */
	public static ArrayList<Integer> alphaList = new ArrayList<Integer>();
	/**
	 * Index of the sticker the seek bar acts on; onActivityResult sets it to the newest sticker.
	 */
	public static int selectedPos;
	public static SeekBar opacity;
	RelativeLayout rlCapture; 
	String[] folders;
	FrameLayout flContainer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_stickers);
		opacity = (SeekBar) findViewById(R.id.seekBar1);
		opacity.incrementProgressBy(1);
		opacity.setOnSeekBarChangeListener(this);
		// The lists are static: a new screen drops the stickers of the one before it.
		viewsList.clear();
		alphaList.clear();
		try {
			// Folder names under assets/stickers, read by startIntent by popup row; if listing
			// throws, folders stays unset.
			folders = getAssets().list("stickers");
		} catch (IOException e) {}
		ImageView ivPic = (ImageView) findViewById(R.id.iv_pic);
		// The picture comes in through the shared Utils.tempbitmap, and the apply button writes
		// the result back to the same field.
		ivPic.setImageBitmap(Utils.tempbitmap);
		flContainer = (FrameLayout) findViewById(R.id.fl_container);
		rlCapture = (RelativeLayout) findViewById(R.id.rl_content);
		findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup(v);
			}
		});
		findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hide every sticker's handles first so they are not drawn into the captured
				// bitmap.
				for(SingleFingerView sfv : viewsList ) 
					sfv.hidePushView();
				rlCapture.setDrawingCacheEnabled(true);
				// The copy is made while the drawing cache is on, before it is switched off again.
				Utils.tempbitmap = Bitmap.createBitmap(rlCapture.getDrawingCache());
				rlCapture.setDrawingCacheEnabled(false);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 7 is the request code startIntent uses; a cancelled pick adds nothing.
		if(requestCode == 7 && resultCode == RESULT_OK){
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflating with flContainer as root attaches the new layout and returns the container
			// itself, so the new sticker is its last child.
			FrameLayout view = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, flContainer);
			SingleFingerView sfv = (SingleFingerView) view.getChildAt(view.getChildCount()-1);
			// Tag, list index and alphaList slot all equal the old size, e.g. the third sticker
			// gets tag 2, selectedPos 2 and alphaList[2] = 255.
			sfv.setTag(viewsList.size());
			viewsList.add(sfv);
			selectedPos = viewsList.size() - 1 ;
			alphaList.add(255);
			sfv.setDrawable(new BitmapDrawable(StickerGridActivity.bmp));
			// Clearing the hand-off field keeps a later result from reusing this bitmap.
			StickerGridActivity.bmp = null;
			// Only the newly added sticker is left showing its handles.
			for(int i = 0 ; i < viewsList.size() ; i++ ) {
				viewsList.get(i).hidePushView();
			}
			sfv.showPushView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Shows a focusable popup under the tapped view with three rows, row i opening the sticker
	 * grid for folders[i]. The empty BitmapDrawable background lets a touch outside close the
	 * popup.
	 */
	private void showPopup(View v ) {
		final PopupWindow pop =  new PopupWindow(this);
		View view =  getLayoutInflater().inflate(R.layout.popup_add_stickers, null);
		pop.setContentView(view);
		pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());


		LinearLayout ll1 = (LinearLayout) view.findViewById(R.id.ll1);
		LinearLayout ll2 = (LinearLayout) view.findViewById(R.id.ll2);
		LinearLayout ll3 = (LinearLayout) view.findViewById(R.id.ll3);
		ll1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startIntent(0);
				pop.dismiss();
			}
		});
		ll2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startIntent(1);
				pop.dismiss();
			}
		});
		ll3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startIntent(2);
				pop.dismiss();
			}
		});

		int[] pS = new int[2];
		v.getLocationOnScreen(pS);
		// The popup is shifted 35 px left and 5 px down from the anchor's bottom-left corner.
		pop.showAsDropDown(v, -35, 5);
	}

	private void startIntent(int i) {
		Intent it = new Intent(MultiStickersActivity.this,StickerGridActivity.class);
		// The folder name reaches StickerGridActivity as the folderName extra.
		it.putExtra("folderName", folders[i]);
		startActivityForResult(it, 7);
	}

	/**
	 * View whose background alpha a drag changes; it stays null until a drag starts with at least
	 * one sticker present.
	 */
	ImageView currentView;
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		// Only a drag fades: a view's selection sets the bar to that view's own alpha.
		if(currentView != null && fromUser) {
			Log.d("main","Progress: "+progress);
			// Alpha is applied to the background drawable of the sticker's mView.
			currentView.getBackground().setAlpha(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if(!viewsList.isEmpty()) {
			// The target for the whole drag is fixed at touch start from selectedPos.
			currentView = viewsList.get(selectedPos).mView;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The value is stored only when the drag ends, in the slot of selectedPos.
		if(!alphaList.isEmpty()) 
			alphaList.set(selectedPos, seekBar.getProgress());
	}
	
}
