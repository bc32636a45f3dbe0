/*
 * Fetches an array of image URL strings from the SOAP service in the background and hands it to
 * the activity, which must implement onDataLoad. With no folder name it asks for the unfiltered
 * list; otherwise it sends folder and subfolder as category and subcategory.
 */
package com.example.mainapplication;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.example.interfaceClass.onDataLoad;

public class PrefetchData extends AsyncTask<Void, Void, Void> 
{
	Activity activity;
	onDataLoad loadInterface;
	String[] imageUrls;
	boolean available;
	String folderName;
	String subFolderName;

	public PrefetchData(Activity activityinterface, String fN, String sFN) {
		//getting the activity for the procedure to be shown
		activity = activityinterface;
		available = isNetworkAvailable();
//		registering the listener of the interface
		loadInterface = (onDataLoad)activity;
		folderName = fN;
		subFolderName = sFN;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected Void doInBackground(Void... arg0) {
		if(Looper.myLooper() == null) {
		    Looper.prepare();
		}
		// Connectivity was sampled once in the constructor; without it imageUrls stays null and
		// only isInternetAvailable(false) is called.
		if(available) {
			URLsearch ourlsearch = new URLsearch();
			if(folderName == null)
				imageUrls = ourlsearch.get_url_as_asked();
			else  
				imageUrls = ourlsearch.get_url_as_asked(folderName, subFolderName);
		}
		return null;
	}
	@Override
	protected void onPostExecute(Void result) 
	{		
	    super.onPostExecute(result);
	    if(available) {
		    loadInterface.onlistLoaded(imageUrls);	    	
	    } else {
	    	loadInterface.isInternetAvailable(available);
	    }
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    return ni != null && ni.isConnected();
	}
}
