package com.example.interfaceClass;

/**
 * Implemented by the Activity given to the download tasks.
 */
public interface MyDownloadListener {
//	called with the local path after downloading completes
	void onDownloadCompleted(String downloadedpath);
	
	/**
	 * Also called after a failed download, not only when offline.
	 */
	void isInternetNotAvailable();
	
	void onDownloadStarted(String downloadingpath);
	
//	in case of any exception thrown
	void onDownloadInterrupted();
}
