/*
 * Fetches string lists from a SOAP web service, with each AsyncTask subclass below naming one
 * service method. list builds a .NET-style request, calls the service and turns each response
 * property into a string. URLsearch calls doInBackground directly, so the request runs on the
 * caller's thread.
 */
package photo.slide.adsbanner;

import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The ad service's lists over SOAP; URLsearch runs each task's doInBackground on its own
 * thread. A failed call gives an empty list.
 */
public class AllAsynctask  {

	static final String NAMESPACE = "ns_applist";
	/**
	 * The SOAPAction is NAMESPACE, a slash and the method, for example
	 * ns_applist/get_app_name_listbanner.
	 */
	static final String URL = "http://www.apps.example/applist/ws_applist.asmx?WSDL";

	static String[] list(String method) {
		SoapObject request = new SoapObject(NAMESPACE, method);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		// Makes ksoap2 serialize the request in the form ASP.NET services expect.
		envelope.dotNet = true;
		String[] list;
		try {
			new HttpTransportSE(URL).call(NAMESPACE + "/" + method, envelope);
			// A response that is not a SoapObject throws ClassCastException, which the catch turns
			// into the empty result.
			SoapObject result = (SoapObject) envelope.getResponse();
			list = new String[result.getPropertyCount()];
			for (int i = 0; i < list.length; i++)
				list[i] = result.getProperty(i).toString();
		} catch (Exception e) {
			list = new String[0];
		}
		return list;
	}
}

/**
 * Fetches the banner app names.
 */
class getAppNameListbanner extends AsyncTask<Void, Void, String[]> {

	@Override
	protected String[] doInBackground(Void... params) {
		return AllAsynctask.list("get_app_name_listbanner");
	}
}

/**
 * Fetches the banner package names, which GetImagebenner uses to build icon URLs.
 */
class getAppPackagename_listbanner extends AsyncTask<Void, Void, String[]> {

	@Override
	protected String[] doInBackground(Void... params) {
		return AllAsynctask.list("get_app_packagename_listbanner");
	}
}

/**
 * Fetches the banner package descriptions.
 */
class get_app_packagename_desc_listbanner extends AsyncTask<Void, Void, String[]> {

	@Override
	protected String[] doInBackground(Void... params) {
		return AllAsynctask.list("get_app_packagename_desc_listbanner");
	}
}
