package org.askerov.dynamicgrid.example;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.escrow.editorpack.ImageEditorActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.photoslid.videomaker.R;

import java.io.File;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

import photo.slideshow.imagealbumselection.SelectionListActivity;
import photo.slideshow.object.AlbumImages;
import photo.slideshow.object.SelectBucketImage;
import photo.slideshow.utils.Utils;

public class CheeseDynamicAdapter extends
		BaseDynamicGridAdapter {

	/**
	 * Applied to every thumbnail on each bind, so a change affects only rows bound after it.
	 */
	ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;

	public ImageLoader				imageLoader		= ImageLoader.getInstance();
	private DisplayImageOptions		options;
	int								imgWidth;

	{
		// Instance initializers run right after super(...) returns, so mContext here is whatever
		// BaseDynamicGridAdapter's constructor set.
		int size = (int) mContext.getResources().getDimension(R.dimen.row_select_imgsize);
		// Caches in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of the 4 of
		// ARGB_8888; EXIF orientation is honoured when decoding.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).build();
		imgWidth = dp2px(size);
	}

	public CheeseDynamicAdapter(Context context, List<?> item,
			int columnCount) {
		super(context, item, columnCount);

	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CheeseViewHolder holder;

		// Inflates and attaches a holder only for a new row; recycled rows reuse the holder stored
		// in the tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_lvselect_list, null);
			holder = new CheeseViewHolder(convertView);

			convertView.setTag(holder);

		} else {

			holder = (CheeseViewHolder) convertView.getTag();

		}

		// Each item is taken as a file path through toString.
		holder.build(getItem(position).toString(), position);

		return convertView;

	}

	/**
	 * Scales by display density, for example 50 dp gives 100 px at density 2.0.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dp,
				mContext.getResources().getDisplayMetrics());
	}

	/**
	 * The boolean result of delete is ignored.
	 */
	protected void deleteImage(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Queries the media DATA column for the URI and returns the first row's value, or null when
	 * there are no rows.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
		String path = null;
		if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			path = cursor.getString(column_index);
		}
		cursor.close();
		return path;
	}

	private class CheeseViewHolder {

		ImageView		ivThumb;
		Button			btnEdit, btnDelete;

		private CheeseViewHolder(View convertView) {

			ivThumb = (ImageView) convertView.findViewById(R.id.ivThumbImg);
			btnEdit = (Button) convertView.findViewById(R.id.btnEdit);
			btnDelete = (Button) convertView.findViewById(R.id.btnDelete);

		}

		/**
		 * Rebinds the cell, and the listeners capture the position of this bind.
		 */
		void build(String mUri, final int position) {

			// Keeps the bare path, because the line below prefixes the local variable for the
			// loader.
			final String path = mUri;

			mUri = "file://" + mUri;
			Uri uri = Uri.parse(mUri);
			ivThumb.setScaleType(scaleType);
			imageLoader.displayImage(
					uri.toString(),
					ivThumb,
					options);

			btnEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Empties both caches, so a thumbnail at the same path is decoded again rather
					// than served from cache.
					imageLoader.clearDiskCache();
					imageLoader.clearMemoryCache();

					Intent intent = new Intent(mContext, ImageEditorActivity.class);

					intent.putExtra("urltype", "gallerypath");
					intent.putExtra("mpath", path);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, path);
					((SelectionListActivity) mContext).startActivityForResult(intent, 99);

				}

			});

			btnDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					final Dialog dialog = new Dialog(mContext);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialog.setContentView(R.layout.lay_delete_dialog);

					LinearLayout dialogOk = (LinearLayout) dialog.findViewById(R.id.llYes);
					LinearLayout dialogCancel = (LinearLayout) dialog.findViewById(R.id.llNo);

					dialogOk.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Reads the path before any removal, because the three lists shift
							// their indices once entries are removed.
							String curPath = Utils.selectedImagesUri.get(position);
							Uri mUri = Uri.parse(curPath);

							Utils.createImageList.remove(position);
							getItems().remove(position);

							int selectedBucket = -1;
							int selectedAlbum = 0;
							// The inner break leaves only the inner loop, so the last match wins;
							// when nothing matches, no bucket entry is reset.
							for (int i = 0; i < Utils.imageUri.size(); i++) {
								SelectBucketImage bucket = Utils.imageUri.get(i);
								for (int j = 0; j < bucket.imgUri.size(); j++) {
									AlbumImages image = bucket.imgUri.get(j);
									if (image.imgUri.equals(mUri)) {
										selectedBucket = i;
										selectedAlbum = j;
										break;
									}
								}
							}
							// Runs only when some album entry matched; its selection marker is set
							// to -1 and its bucket count drops by one.
							if (selectedBucket >= 0) {
								SelectBucketImage mselectedBucket = Utils.imageUri.get(selectedBucket);
								mselectedBucket.imgUri.get(selectedAlbum).imgPos = -1;
								mselectedBucket.count--;
							}

							// Utils.selectedImagesUri is removed from last, so this still reads
							// the same entry as curPath.
							File file = new File(Utils.selectedImagesUri.get(position));
							file.delete();
							Utils.selectedImagesUri.remove(position);

							// Rebinding refreshes the positions captured by each row's listeners
							// after the shift.
							notifyDataSetChanged();

							Toast.makeText(mContext, "Delete Successfully", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});

					dialogCancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							dialog.dismiss();
						}
					});

					dialog.show();
				}
			});

		}

	}
}
