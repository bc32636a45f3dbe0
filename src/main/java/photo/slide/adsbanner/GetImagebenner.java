package photo.slide.adsbanner;

import android.os.AsyncTask;

public class GetImagebenner  extends AsyncTask<Void, Void, Boolean> {


	@Override
	public Boolean doInBackground(Void... params) {


		URLsearch ourlsearch=new URLsearch();
		// Runs on the worker thread and writes to static arrays that other threads read without
		// synchronization.
		Constants.apppackagtenamelistbenner =ourlsearch.get_app_packagename_listbanner();



		// One banner URL is built per package name, in the same order, so both arrays share
		// indices.
		Constants.imageListbenner=new String[Constants.apppackagtenamelistbenner.length];
		for (int i=0;i<Constants.apppackagtenamelistbenner.length;i++)
		{
			Constants.imageListbenner[i]="http://www.apps.example/applist/appicons/listbanner/"+Constants.apppackagtenamelistbenner[i]+".jpg";
		}

		return true;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}




}
