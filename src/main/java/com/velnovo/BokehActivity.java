/*
 * Lets the user lay a bokeh overlay over the shared working bitmap in Utils.tempbitmap, set its
 * opacity with a seek bar, and save the combined view back into Utils.tempbitmap. On creation,
 * addThumbsToHs fills the shared list with asset names and previously saved files, then adds one
 * thumbnail per entry to the horizontal strip. onlistLoaded appends remote names that are not
 * already listed. Each thumbnail's tag is its index in list, and onMaskClick uses that index to
 * decode or download the overlay into ivMask. Remote overlays are saved under the files
 * directory's Bokehs folder and then marked available.
 */
package com.velnovo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.escrow.BitmapUtils.BitmapCompression;
import com.escrow.BitmapUtils.Utils;
import com.example.fotoeditor.HsItem;
import com.example.fotoeditor.R;
import com.example.interfaceClass.onDataLoad;
import com.example.mainapplication.PrefetchData;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BokehActivity extends Activity implements OnSeekBarChangeListener,onDataLoad{
	
	ImageView ivImage;
	/**
	 * w and h hold the screen size in pixels, used as decode bounds for the overlay; hMinus is the
	 * side of each square thumbnail, set in addThumbsToHs before any thumbnail view is built.
	 */
	int w,h,bmWidth,bmHeight,hMinus;
	ImageView ivMask;
	HorizontalScrollView hs;LinearLayout ll;
	RelativeLayout rl_content;
	String fileDirFramePath,folderName;
	String names[];
	/**
	 * Entries are indexed by the integer tag on each thumbnail view, so their order must match the
	 * order in which views are added.
	 */
	ArrayList<HsItem>list=new ArrayList<HsItem>();
	Bitmap mask;

	/**
	 * optsFull loads downloaded overlays without scaling, while optsThumb scales to the target
	 * view; both cache on disk and decode as RGB_565.
	 */
	DisplayImageOptions optsFull,optsThumb;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_bokeh);
		
		initImageLoader();
		
		ivMask=(ImageView) findViewById(R.id.iv_mask);
		
		fileDirFramePath=getFilesDir().getAbsolutePath()+"/Bokehs";
		
		SeekBar sb=(SeekBar) findViewById(R.id.seekBar1);
		// The listener is set before setProgress(200), so that value reaches onProgressChanged and
		// the overlay starts at alpha 200 of 255.
		sb.incrementProgressBy(5);
		sb.setOnSeekBarChangeListener(this);
		sb.setProgress(200);
		
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		w=dm.widthPixels;
		h=dm.heightPixels;
		
		ivImage=(ImageView) findViewById(R.id.ivImage);
		// Utils.tempbitmap must already be set before this activity starts, because its size is
		// read straight away.
		ivImage.setImageBitmap(Utils.tempbitmap);
		
		bmWidth=Utils.tempbitmap.getWidth();
		bmHeight=Utils.tempbitmap.getHeight();
		
		hs=(HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		ll=(LinearLayout) findViewById(R.id.llh);
		ll.setPadding(10, 10, 10, 10);

		folderName="bokeh";
		names=getNames(folderName);
		
		rl_content=(RelativeLayout) findViewById(R.id.rl_content);
		// Thumbnails are built after names is loaded and the strip views are found, because the
		// task reads both.
		new addThumbsToHs().execute();
		
		Button apply = (Button) findViewById(R.id.btn_apply);
		apply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Capture the composed image and mask as the new working bitmap
				rl_content.setDrawingCacheEnabled(true);
				// Copying the drawing cache keeps the pixels after the cache is disabled on the
				// next line.
				Utils.tempbitmap = Bitmap.createBitmap(rl_content.getDrawingCache());
				rl_content.setDrawingCacheEnabled(false);
				setResult(RESULT_OK);
				finish();
			}
		});
		
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * Returns null rather than throwing if the asset folder cannot be listed.
	 */
	private String[] getNames(String folderName)
	{
		String names[]=null;
		try {
			names=this.getAssets().list(folderName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return names;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// ImageView.setAlpha(int) takes 0 to 255, so progress is used as the overlay's opacity
		// directly.
		ivMask.setAlpha(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	public void onlistLoaded(String[] paths) {
		boolean able=false;
		// Starting at the current list size keeps each new view's tag equal to the index of the
		// item added for it.
		int pos=list.size();
		for (String st : paths) 
		{
			// Only add remote items whose file name is not already in the list
			for (HsItem localItem : list) 
			{
				File f1=new File(localItem.path);
				if (f1.getName().equals(st)) 
				{
					able=false;
					break;
				}
				else 
				{
					able=true;
				}
			}
			// A name is added only after the inner scan finds no listed item whose file name
			// equals it, so overlays already bundled or saved are not listed twice.
			if (able) {
				st="http://www.photo-assets.example/PhotoEditor/Bokehs/"+st;
				// Remote items start as unavailable, which sends their first click through the
				// download path in onMaskClick.
				list.add(new HsItem(st, false));
				LinearLayout l = new LinearLayout(getApplicationContext());
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(hMinus, hMinus);
				llParams.setMargins(5, 5, 5, 5);
				l.setLayoutParams(llParams);
				l.setGravity(Gravity.CENTER);
				ImageView imageView = new ImageView(getApplicationContext());
				imageView.setLayoutParams(new ViewGroup.LayoutParams(hMinus, hMinus));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(st, imageView, optsThumb,thumbListener);
				imageView.setTag(pos);
				l.addView(imageView);
				imageView.setOnClickListener(onMaskClick);
				ll.addView(l);
				pos++;
			}
		}
	}

	@Override
	public void isInternetAvailable(boolean isAvailble) {}
	
	OnClickListener onThumbClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ll.removeAllViews();
			int tag=Integer.parseInt(""+v.getTag());
			
			try {
				// The tag picks a subfolder by its position in the listing of the bokeh assets
				// folder.
				folderName=getAssets().list("bokeh")[tag];
				names=getNames("bokeh/"+folderName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			new addMasksToHs().execute();
		}
	};
	
	OnClickListener onMaskClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id=Integer.parseInt(""+v.getTag());
			HsItem item=list.get(id);
			
			final File f=new File(item.path);
			final String fileName=f.getName();

			// Available items are either asset names or absolute local paths. Opening the asset
			// path fails for local paths, and the catch then decodes the file instead.
			if (item.isAvailable) {
				try {
					BitmapFactory.Options opts=new Options();
					// The first pass reads only the bounds so the sample size can be worked out;
					// for example, a 2000-pixel-wide image shown on a 1000-pixel screen could be
					// decoded at half size.
					opts.inJustDecodeBounds=true;
					InputStream in=getAssets().open(folderName+"/"+item.path);
					mask=BitmapFactory.decodeStream(in,new Rect(), opts);
					in.close();
					opts.inSampleSize=BitmapCompression.calculateInSampleSize(opts, w, h-100);
					opts.inJustDecodeBounds=false;
					in=getAssets().open(folderName+"/"+item.path);
					mask=BitmapFactory.decodeStream(in,new Rect(), opts);
					in.close();
				} catch (IOException e) {
					// Not an asset: load from the local download folder
					mask= BitmapCompression.decodeSampledBitmapFromLocal(BokehActivity.this, item.path, w,h-100);
				}
				
				ivMask.setImageBitmap(mask);
			}
			else {
				// Unavailable items are downloaded into the clicked thumbnail view at full size;
				// after saving, the item points at its local copy, so later clicks decode it from
				// disk.
				ImageLoader.getInstance().displayImage(item.path,(ImageView) v,optsFull,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						((ImageView)view).setImageBitmap(BitmapCompression.getCircularBitmap(loadedImage));
						 try {
							FileOutputStream out=new FileOutputStream(getFilesDir()+"/Bokehs/"+fileName);
							loadedImage.compress(CompressFormat.PNG, 100, out);
							out.close();
							// The index comes from the view's tag rather than the clicked item, so
							// the list entry updated is the one the view belongs to.
							int index=Integer.parseInt(""+view.getTag());
							list.get(index).path=fileDirFramePath+"/"+fileName;
							list.get(index).isAvailable=true;
							ivMask.setImageBitmap(loadedImage);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
			}
		}		
	};
	
	ImageLoadingListener thumbListener=new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
		
		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			((ImageView)view).setImageBitmap(BitmapCompression.getCircularBitmap(loadedImage));
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {}
	};
	
	private void initImageLoader() 
	 {
		 optsFull=new DisplayImageOptions.Builder()
	 	 .cacheOnDisk(true)
	 	 .imageScaleType(ImageScaleType.NONE)
	 	 .showImageOnLoading(R.drawable.loading)
	 	 .bitmapConfig(Bitmap.Config.RGB_565)
	 	 .build();
		 
		 optsThumb=new DisplayImageOptions.Builder()
	 	 .cacheOnDisk(true)
	 	 .imageScaleType(ImageScaleType.EXACTLY)
	 	 .showImageOnLoading(R.drawable.loading)
	 	 .bitmapConfig(Bitmap.Config.RGB_565)
	 	 .build();
		 
	     // Initializing the global loader here applies the thumbnail options by default and uses a
	     // weak-reference memory cache.
	     ImageLoaderConfiguration.Builder builder=new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(optsThumb).memoryCache(new WeakMemoryCache());
	     ImageLoaderConfiguration config = builder.build();

	     ImageLoader.getInstance().init(config);
	 }
	
	private class addMasksToHs extends AsyncTask<Void, Void, Void>
	{
		Bitmap bmp; 
		int tag,sampleSize;
		@Override
		protected Void doInBackground(Void... params) {
			// Gives the worker thread a Looper if it does not already have one.
			if (Looper.myLooper() == null) {
			    Looper.prepare(); }
			BitmapFactory.Options opts=new Options();
			opts.inJustDecodeBounds=true;
			try {
				InputStream in=getAssets().open("bokeh/"+folderName+"/"+names[0]);
				BitmapFactory.decodeStream(in,null,opts);
				in.close();
				// The sample size is worked out from the first image's bounds only and then used
				// for every image in the folder.
				sampleSize=opts.inSampleSize=BitmapCompression.calculateInSampleSize(opts, hMinus, hMinus);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			BitmapFactory.Options ops=new BitmapFactory.Options();
			ops.inSampleSize=sampleSize;
			
			for (String name : names) 
			{
				try {
					InputStream in=getAssets().open("bokeh/"+folderName+"/"+name);
					// Each decode is scaled to an hMinus square and then made circular, so
					// thumbnails match whatever their source size.
					bmp=BitmapCompression.getCircularBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in,new Rect(), ops), hMinus, hMinus, false));
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Each runnable keeps the bitmap decoded for it; bmp is overwritten by the next
				// decode before the runnable runs.
				final Bitmap thumb=bmp;
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						LinearLayout ll1=new LinearLayout(getApplicationContext());
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(hMinus, hMinus);
						params.setMargins(5, 5, 5, 5);
						ll1.setLayoutParams(params);
						ll1.setGravity(Gravity.CENTER);
						ImageView iv=new ImageView(getApplicationContext());
						iv.setLayoutParams(new LinearLayout.LayoutParams(hMinus, hMinus));
						iv.setImageBitmap(thumb);
						// Runnables run in posting order on the UI thread, so tag advances 0, 1, 2
						// across them.
						iv.setTag(tag);
						tag++;

						iv.setOnClickListener(onMaskClick);
						ll1.addView(iv);
						ll.addView(ll1);
					}
				});
			}
			return null;
		}
		
	}
	
	class addThumbsToHs extends AsyncTask<Void, Void, Void>
	{
		int tag, margin;Bitmap bmp=null;
		@Override
		protected Void doInBackground(Void... pars) {
			if (Looper.myLooper() == null) {
			    Looper.prepare();
			}
			BitmapFactory.Options opts=new Options();
			opts.inJustDecodeBounds=true;
			BitmapFactory.decodeResource(getResources(), R.drawable.hs_image_border, opts);
			
			// The thumbnail side comes from the border drawable's decoded width. For example, a
			// width of 120 gives 105 on screens whose Utils.height is below 1000.
			hMinus=opts.outWidth;
			if (Utils.height<1000) hMinus-=15;

			// Asset names are listed first and saved files after them, and the views are built in
			// that same order, which keeps each tag matching its list index.
			for (String path : names) {
				list.add(new HsItem(path, true));
			}
			
			String s=getFilesDir()+"/Bokehs";
			File root=new File(s);
			if (!root.exists()) {
				// The folder is created when missing, so listFiles has a directory to read; the
				// onMaskClick download path writes into it too.
				root.mkdirs();
			}
			for (File path : root.listFiles()) 
			{
				list.add(new HsItem(path.getAbsolutePath(), true));
			}
			new PrefetchData(BokehActivity.this, "Bokehs", "Bokehs").execute();
			

			// One runnable is posted per list entry and reads the shared tag, which each run
			// advances, so the nth runnable handles list index n; decoding happens on the UI
			// thread.
			for (int i = 0; i < list.size(); i++) 
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
			    		try {
			    			// If opening the asset fails with an IOException, the catch treats the
			    			// path as a local file, which is how saved downloads are loaded.
			    			bmp= BitmapCompression.decodeSampledBitmapFromAssets(getApplicationContext(), folderName+"/"+list.get(tag).path, 100, 100);
						} catch (IOException e) {
							bmp= BitmapCompression.decodeSampledBitmapFromLocal(BokehActivity.this, list.get(tag).path, 100,100);
						}
			    		LinearLayout l = new LinearLayout(getApplicationContext());
						LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(hMinus, hMinus);
						llParams.setMargins(5, 5, 5, 5);
						l.setPadding(1, 1, 1, 1);
						l.setGravity(Gravity.CENTER);
						l.setLayoutParams(llParams);
						
						ImageView iv=new ImageView(getApplicationContext());
						iv.setLayoutParams(new LinearLayout.LayoutParams(hMinus, hMinus));
						iv.setScaleType(ScaleType.FIT_XY);
						iv.setImageBitmap(bmp);
						iv.setTag(tag);
						tag++;
						
						iv.setOnClickListener(onMaskClick);
						l.addView(iv);
						ll.addView(l);
					}
				});
			}
			return null;
		}
	}
}
