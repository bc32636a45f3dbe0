/*
 * Callbacks receiving network availability and the loaded array of image URLs.
 */
package com.example.interfaceClass;

public interface onDataLoad 
{
	void isInternetAvailable(boolean status);
	void onlistLoaded(String[] imageUrls);
}
