/*
 * Downloads one file from a URL into a folder under the app's files directory, keeping the file
 * name from the URL's last path segment, and reports to the activity as a MyDownloadListener.
 * Connectivity is checked once in the constructor; without it nothing is fetched and onPostExecute
 * calls isInternetNotAvailable. While copying it publishes a percent-done string for each chunk of
 * up to 1 KB.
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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class DownloadSingleImage extends AsyncTask<String, String, String> 
{
	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	Activity activity;
	MyDownloadListener mListener;
	String inputFilePath;
	String opDirName;
	ProgressDialog pd;
	boolean available;

	public DownloadSingleImage(Activity activityinterface, String inputPath, String opDir) {
		StrictMode.setThreadPolicy(policy);
		//getting the activity for the procedure to be shown
		activity = activityinterface;
		available = isNetworkAvailable();
//		registering the listener of the interface
		mListener = (MyDownloadListener)activity;
		inputFilePath = inputPath;
		opDirName = opDir;
	}
	
	protected void onPreExecute() {
		pd = new ProgressDialog(activity);
		pd.setMessage("Downloading file..");
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    pd.show();
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... sUrl) {
		if(Looper.myLooper() == null) {
		    Looper.prepare();
		}
		
		String opPath = null;
		if(available) {
			File f = new File(inputFilePath);			
			String dirPath =  activity.getFilesDir() + "/" + opDirName;
			File fDir = new File(dirPath);
	        if(!fDir.exists()) {
	        	fDir.mkdirs();
	        }
	        
			// An input ending in /img/a.png with opDir "thumbs" writes <filesDir>/thumbs/a.png.
			opPath = dirPath + "/" + f.getName();
	        try {
	        	
				Log.d("main", "input url: " + inputFilePath);
				URL url =new URL(inputFilePath);
		        URLConnection connection = url.openConnection();
		        connection.connect();
	            // Content length from the response, used as the 100% mark for progress.
	            int lengthOfFile = connection.getContentLength();
		        InputStream input = new BufferedInputStream(url.openStream());
			    
		        // destination path for the sampleImage to be written
		        OutputStream output = new FileOutputStream(opPath);
		        byte data[] = new byte[1024];

		        long total = 0;
		        int count = 0;
		        while ((count = input.read(data)) != -1) {
		            total += count;
		            // total is a long so total * 100 cannot overflow int; 512 of 2048 bytes gives
		            // 25.
		            publishProgress("" + (int) ((total * 100) / lengthOfFile));
		            output.write(data, 0, count);
		        }
		        
		        output.flush();
		        output.close();
		        input.close();
	        } catch (IOException e) {
	            // Only IOException is caught, which covers a malformed URL; the listener is told
	            // at once and available is cleared so onPostExecute reports no internet instead of
	            // completion.
	            Log.e("Error: ", "" + e.getMessage());
	            mListener.onDownloadInterrupted();
				available = false;
	        }
		}
		// Null when no connection was found; otherwise the target path, even if the copy failed.
		return opPath;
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
