/*
 * Fetches the banner package names and builds one icon URL for each, storing both arrays in
 * Constants. It returns true in every case.
 */
package photo.slide.adsbanner;

import android.os.AsyncTask;

public class GetImagebenner  extends AsyncTask<Void, Void, Boolean> {


	@Override
	public Boolean doInBackground(Void... params) {


		URLsearch ourlsearch=new URLsearch();
		// A failed fetch yields an empty array, so imageListbanner ends up empty too.
		Constants.apppackagenamelistbanner =ourlsearch.get_app_packagename_listbanner();



		Constants.imageListbanner=new String[Constants.apppackagenamelistbanner.length];
		for (int i=0;i<Constants.apppackagenamelistbanner.length;i++)
		{
			// The URL is the fixed listbanner folder, followed by the package name and .jpg.
			Constants.imageListbanner[i]="http://www.apps.example/applist/appicons/listbanner/"+Constants.apppackagenamelistbanner[i]+".jpg";
		}

		return true;
	}

	/**
	 * Adds nothing beyond the superclass.
	 */
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}




}
