/*
 * Downloads four fixed files (moby.png, moby_mask.png, pipThumb.png, dimen.txt) from a remote
 * folder URL into Pips under the app's files directory, showing a four-step progress dialog. The
 * constructor checks connectivity once and casts the activity to MyDownloadListener, so the
 * activity must implement it. doInBackground copies the files in turn; onPostExecute reports
 * completion with the local folder, or isInternetNotAvailable when there was no connection or a
 * file failed.
 */
package com.example.mainapplication;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import com.example.interfaceClass.MyDownloadListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class DownloadData extends AsyncTask<Void, Void, String> 
{
	/**
	 * The permitAll policy goes onto the constructing thread, lifting StrictMode network and disk
	 * checks there.
	 */
	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	Activity activity;
	MyDownloadListener mListener;
	String folderPath;
	ProgressDialog pd;
	String[] imageUrls;
	boolean available;

	public DownloadData(Activity activityinterface, String folderNamePath)
	{
		StrictMode.setThreadPolicy(policy);
		//getting the activity for the procedure to be shown
		activity = activityinterface;
		available = isNetworkAvailable();
//		registering the listener of the interface
		mListener = (MyDownloadListener)activity;
		
		folderPath = folderNamePath;
	}
	
	protected void onPreExecute() 
	{
		pd = new ProgressDialog(activity);
		pd.setMessage("Downloading file(s)..");
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMax(4);
	    pd.show();
	    
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Void... sUrl) {
		// Gives the worker thread a Looper if it lacks one; Looper.prepare throws when one already
		// exists, hence the check.
		if(Looper.myLooper() == null) 
		{
		    Looper.prepare();
		}
		
		String dstPath = null;
		if(available) {
			
			imageUrls = new String[]  
	        		 {
						 folderPath + "/moby.png", 
						 folderPath + "/moby_mask.png" ,
						 folderPath + "/pipThumb.png" ,
						 folderPath + "/dimen.txt"
	        		 };
			
			File f = new File(folderPath);
			// Only the last path segment names the local folder: a folderPath ending in
			// /items/cat1 writes to <filesDir>/Pips/cat1.
			String dirName = f.getName();
			
			dstPath = activity.getFilesDir() + "/Pips/" + dirName;
			File fDir = new File(dstPath);
	        if(!fDir.exists()) {
	        	fDir.mkdirs();
	        }
	        
	        // Output paths line up by index with imageUrls, so file i is written to opPaths[i].
	        String[] opPaths = new String[]  
	                {
	        				dstPath + "/moby.png", 
	        				dstPath + "/moby_mask.png" ,
	        				dstPath + "/pipThumb.png" ,
				   			dstPath + "/dimen.txt"
	        		 };
	        // Progress runs 1 to 4 across the files, matching setMax(4).
	        for(int i=0; i<imageUrls.length; i++) {
	        	try {

		            //for progress dialog updation
					pd.setProgress(i+1);
					
					Log.d("main", "input url: " + imageUrls[i]);
					URL url =new URL(imageUrls[i]);
			        URLConnection connection = url.openConnection();
			        connection.connect();
			        InputStream input = new BufferedInputStream(url.openStream(), 8192);
				    Log.d("main", "output url: " + opPaths[i]);
			        OutputStream output = new FileOutputStream(opPaths[i]);
			        byte data[] = new byte[1024];

			        int count = 0;
			        while ((count = input.read(data)) != -1) {
			            output.write(data, 0, count);
			        }
			        
			        output.flush();
			        output.close();
			        input.close();
	        	} catch (Exception e) {
		            // A failed file calls onDownloadInterrupted from the worker thread and clears
		            // available, yet the loop continues with the remaining files, calling it again
		            // on each further failure.
		            Log.e("Error: ", "" + e.getMessage());
		            
		            mListener.onDownloadInterrupted();
					available = false;
		        }
		        
	        }
		}
		// Null when no connection was found at construction.
		return dstPath;
	}

	protected void onPostExecute(String result) 
	{		
	    super.onPostExecute(result);
	    if(available) {
		    mListener.onDownloadCompleted(result);	    	
	    } else {
	    	mListener.isInternetNotAvailable();
	    }

	    pd.dismiss();
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    return ni != null && ni.isConnected();
	}
}
