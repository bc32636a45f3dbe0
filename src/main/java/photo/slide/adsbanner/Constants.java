/*
 * Holds static state shared by the ad banner code. GetImagebenner fills apppackagenamelistbanner
 * and imageListbanner, and the other fields are assigned by code outside this class. Every field
 * is a mutable static with no locking.
 */
package photo.slide.adsbanner;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Constants {


	public static int next=0;
	public static boolean isloadcomplete=false;
	public static Context	mContext;

	public static  String PACKAGE_NAME;

	public static boolean flg_bottom_img=false;
	public static class Config {
		/**
		 * Compile-time constant, so code branching on it can be dropped by the compiler.
		 */
		public static final boolean DEVELOPER_MODE = false;
	}

	public static class variables {

		/**
		 * Starts empty until setappname is called.
		 */
		public static String APP_NAME = "";
		public static void setappname(String _appname)
		{
			APP_NAME =_appname;
		}
		public static String getappname()
		{
			return APP_NAME;
		}

	}

	public static class Extra {
		/**
		 * Extra keys are plain strings used to pass values between components.
		 */
		public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
		public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
		public static final String MENU_ITEMS = "com.nostra13.example.universalimageloader.MENU_ITEMS";
	}

	/**
	 * Prevents instances; all members are static.
	 */
	private Constants() {
	}

	
	/**
	 * Captures the singleton when the class loads; Universal Image Loader needs init before it
	 * displays images.
	 */
	public static ImageLoader		imageLoader										= ImageLoader
																							.getInstance();
	public static DisplayImageOptions	options;
	/**
	 * The arrays stay null until assigned.
	 */
	public static String[] IMAGES;
	public static String[] appdesclistbanner;
	public static String[] appnamelistbanner;
	public static String[] imageListbanner;
	public static String[] apppackagenamelistbanner;
	public static String[] MENU_ITEMS;
}
