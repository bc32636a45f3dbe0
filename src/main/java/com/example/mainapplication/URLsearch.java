/*
 * Wraps three SOAP 1.1 calls to .asmx services through ksoap2, each returning the response's child
 * properties as an array of strings. Every method builds a request, sends it over HTTP, then reads
 * the response; transport errors are only printed, so reading goes ahead against a response that
 * may be absent. A SOAP fault or missing response becomes an empty array rather than an exception.
 * Each call installs a permissive StrictMode policy on the calling thread so the blocking network
 * call is allowed there.
 */
package com.example.mainapplication;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class URLsearch 
{
    /**
     * Shared by all instances; permitAll turns off StrictMode detection, including network use on
     * the main thread.
     */
    static StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String[] get_url_as_asked(){
      String SOAP_ACTIONname ="ns_wallpapersappbynamephoto/get_url_as_asked";
      String METHOD_NAMEname = "get_url_as_asked";
      String NAMESPACE="ns_wallpapersappbynamephoto";
      String URL ="http://www.soap-service.example/wallpapersappbyname/ws_wallpapersappbynamephoto.asmx?WSDL";

      StrictMode.setThreadPolicy(policy);

      SoapObject request = new SoapObject(NAMESPACE, METHOD_NAMEname);
      SoapSerializationEnvelope envelope =
        new SoapSerializationEnvelope(SoapEnvelope.VER11);
      envelope.setOutputSoapObject(request);
      // dotNet makes ksoap2 encode the request in the form .NET web services expect.
      envelope.dotNet=true;

      HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
      //HTTP POST method
      try {
      // Timeouts, I/O and XML errors are printed and swallowed; control falls through to
      // getResponse either way.
      androidHttpTransport.call(SOAP_ACTIONname, envelope);
      }
      catch (SocketTimeoutException e)
      {
         e.printStackTrace();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      catch (XmlPullParserException e) {
          e.printStackTrace();
      }
      SoapObject result;
      String[] mStringsmyurls;
      try {
         // Each child property becomes one string in order: a response with three child elements
         // gives a three-element array.
         result = (SoapObject)envelope.getResponse();
         mStringsmyurls = new String[result.getPropertyCount()];
          for(int i = 0;i < result.getPropertyCount();i++)
          mStringsmyurls[i]=result.getProperty(i).toString();
          return mStringsmyurls;
      } catch (SoapFault e) {
       // getResponse throws SoapFault when the service answered with a fault; the caller then gets
       // an empty array.
       mStringsmyurls = new String[0];
      } catch(NullPointerException ex) {
    	  // A null response fails on getPropertyCount and also ends as an empty array.
    	  Log.e("main", "null pointer " + ex);
    	  mStringsmyurls = new String[0];
      }
      return mStringsmyurls;
      }
    
    // fetches the url list for the given category and subcategory
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String[] get_url_as_asked(String category, String subCategory){
    String SOAP_ACTIONname ="ns_wallpapersappbynamephoto/get_url_as_asked";
    String METHOD_NAMEname = "get_url_as_asked";
    String NAMESPACE="ns_wallpapersappbynamephoto";
    String URL ="http://www.soap-service.example/wallpapersappbyname/ws_wallpapersappbynamephoto.asmx?WSDL";
    StrictMode.setThreadPolicy(policy);

      SoapObject request = new SoapObject(NAMESPACE, METHOD_NAMEname);
      
      SoapSerializationEnvelope envelope =
              new SoapSerializationEnvelope(SoapEnvelope.VER11);
      // Parameter names become element names in the request body and have to match what the
      // service method declares.
      PropertyInfo picategory =new PropertyInfo();//Create property
      picategory.setName("category");//Set Property Name
      picategory.setValue(category);//Set Value
      request.addProperty(picategory);//Add the property to request object
      PropertyInfo pisubcategory =new PropertyInfo();//Create property
      pisubcategory.setName("subcategory");//Set Property Name
      pisubcategory.setValue(subCategory);//Set Value
      request.addProperty(pisubcategory);//Add the property to request object
      envelope.setOutputSoapObject(request);
      envelope.dotNet=true;
      HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
      //HTTP POST method
          try {
          androidHttpTransport.call(SOAP_ACTIONname, envelope);
      }
           catch (SocketTimeoutException e)
          {
             e.printStackTrace();
          }
          catch (IOException e)
          {
             e.printStackTrace();
          }
          catch (XmlPullParserException e) {
              e.printStackTrace();
          }
      SoapObject result;
      String[] mStringsmyurls;
      try {
         result = (SoapObject)envelope.getResponse();
         mStringsmyurls = new String[result.getPropertyCount()];
          for(int i = 0;i < result.getPropertyCount();i++)
          mStringsmyurls[i]=result.getProperty(i).toString();
          return mStringsmyurls;
      } catch (SoapFault e) {
       mStringsmyurls = new String[0];
      } catch(Exception ex) {
    	  // Unlike the no-argument overload, any exception here yields an empty array, without
    	  // logging.
    	  mStringsmyurls = new String[0];
      }
      return mStringsmyurls;
    }
    
    /**
     * Calls a different service, get_category_by_appname, with the fixed app name "sampleapp",
     * using the same call-and-parse steps as the methods above.
     */
    public String[] get_subcategory_namelist(){
      String SOAP_ACTIONname ="ns_wallpapersappbyname/get_category_by_appname";
      String METHOD_NAMEname = "get_category_by_appname";
      String NAMESPACE="ns_wallpapersappbyname";
      String URL ="http://www.soap-service.example/wallpapersappbyname/ws_wallpapersappbyname.asmx?WSDL";
      StrictMode.setThreadPolicy(policy);

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAMEname);
        
        SoapSerializationEnvelope envelope =
                new SoapSerializationEnvelope(SoapEnvelope.VER11);
        PropertyInfo picategory =new PropertyInfo();//Create property
        picategory.setName("appname");//Set Property Name
        picategory.setValue("sampleapp");//Set Value
        request.addProperty(picategory);//Add the property to request object
        envelope.setOutputSoapObject(request);
        envelope.dotNet=true;
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        //HTTP POST method
          try {
          androidHttpTransport.call(SOAP_ACTIONname, envelope);
      }
           catch (SocketTimeoutException e)
          {
             e.printStackTrace();
          }
          catch (IOException e)
          {
             e.printStackTrace();
          }
          catch (XmlPullParserException e) {
              e.printStackTrace();
          }
      SoapObject result;
      String[] mStringsmyurls;
      try {
         result = (SoapObject)envelope.getResponse();
         mStringsmyurls = new String[result.getPropertyCount()];
          for(int i = 0;i < result.getPropertyCount();i++)
          mStringsmyurls[i]=result.getProperty(i).toString();
          return mStringsmyurls;
      } catch (SoapFault e) {
       mStringsmyurls = new String[0];
      } catch(NullPointerException ex) {
    	  // A failed call leaves no response.
    	  Log.e("main", "null pointer " + ex);
    	  mStringsmyurls = new String[0];
      }
      return mStringsmyurls;
      }
}
