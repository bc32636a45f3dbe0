package com.example.fotoeditor;

/**
 * One entry of a tool's thumbnail list: an asset, a saved file or a remote URL; isAvailable is
 * false until a remote entry has been downloaded.
 */
public class HsItem {

	public String path;
	public boolean isAvailable;

	/**
	 * Both values are stored as given; nothing here checks the path.
	 */
	public HsItem(String path, boolean isAvailable) {
		this.path = path;
		this.isAvailable = isAvailable;
	}
}
