package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2's HttpTransportSE, which no registry serves: a SOAP 1.1 POST over
 * HttpURLConnection whose answer is read into the envelope.
 */
public class HttpTransportSE {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		XmlSerializer w = factory.newSerializer();
		w.setOutput(request, "utf-8");
		envelope.write(w);

		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		c.setRequestProperty("SOAPAction", soapAction);
		c.setFixedLengthStreamingMode(request.size());
		OutputStream out = c.getOutputStream();
		request.writeTo(out);
		out.close();

		// SOAP 1.1 sends a fault with status 500; it is read like any other answer.
		InputStream in = c.getResponseCode() == 500 ? c.getErrorStream() : c.getInputStream();
		try {
			XmlPullParser p = factory.newPullParser();
			p.setInput(in, null);
			envelope.parse(p);
		} finally {
			in.close();
		}
	}
}
