package photo.slideshow.imagealbumselection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.askerov.dynamicgrid.example.CheeseDynamicAdapter;

import photo.slideshow.utils.Utils;

/**
 * The app's launcher: the photos picked for the slideshow, each with Edit and Delete.
 */
public class SelectionListActivity extends Activity {

	GridView gridView;
	CheeseDynamicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader is a process-wide singleton; it is set up only when no earlier screen has
		// done so.
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		gridView = new GridView(this);
		gridView.setNumColumns(2);
		setContentView(gridView);
		// The adapter gets the shared list itself, so changes made elsewhere appear after
		// notifyDataSetChanged.
		adapter = new CheeseDynamicAdapter(this, Utils.selectedImagesUri, 2);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the editor: bind the rows again so the edited photo is loaded anew.
		if (requestCode == 99)
			adapter.notifyDataSetChanged();
	}
}
