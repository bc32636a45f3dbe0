/*
 * Offers one method for each banner list, and each calls a task's doInBackground directly.
 */
package photo.slide.adsbanner;

import android.annotation.TargetApi;

@TargetApi(9)
public class URLsearch {




	@TargetApi(9)

	public String[] get_app_name_listbanner () {
		return new getAppNameListbanner().doInBackground();
	}



	/**
	 * Runs the SOAP call synchronously on the calling thread.
	 */
	public String[] get_app_packagename_listbanner () {
		return new getAppPackagename_listbanner().doInBackground();
	}


	public String[] get_app_packagename_desc_listbanner () {
		return new get_app_packagename_desc_listbanner().doInBackground();
	}




}
