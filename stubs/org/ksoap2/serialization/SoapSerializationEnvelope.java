package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the request object as a SOAP 1.1
 * envelope and reads the answer's body back into SoapObjects (elements with children) and
 * SoapPrimitives (text-only elements).
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Writes the request's properties in the method's namespace, as .NET services expect. */
	public boolean dotNet;
	SoapObject bodyOut;
	Object bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	/** The first child of the answer's body element; null when no answer was read. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault)
			throw (SoapFault) bodyIn;
		SoapObject body = (SoapObject) bodyIn;
		// Only the first child is returned even when the body has several. ksoap2 returns them all
		// in a Vector in that case.
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	public void write(XmlSerializer w) throws IOException {
		String ns = dotNet ? bodyOut.namespace : "";
		w.startDocument("utf-8", null);
		w.setPrefix("v", ENV);
		w.startTag(ENV, "Envelope");
		w.startTag(ENV, "Body");
		w.setPrefix(dotNet ? "" : "n0", bodyOut.namespace);
		w.startTag(bodyOut.namespace, bodyOut.name);
		for (PropertyInfo p : bodyOut.properties) {
			w.startTag(ns, p.name);
			if (p.value != null)
				w.text(p.value.toString());
			w.endTag(ns, p.name);
		}
		w.endTag(bodyOut.namespace, bodyOut.name);
		w.endTag(ENV, "Body");
		w.endTag(ENV, "Envelope");
		w.endDocument();
	}

	/** Reads an envelope from a namespace-aware parser. */
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		while (p.nextTag() == XmlPullParser.START_TAG && !"Body".equals(p.getName()))
			read(p);
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		p.nextTag();
		boolean fault = ENV.equals(p.getNamespace()) && "Fault".equals(p.getName());
		Object body = read(p);
		if (fault)
			bodyIn = new SoapFault(faultstring((SoapObject) body));
		else
			bodyIn = body;
	}

	private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject o = new SoapObject(p.getNamespace(), p.getName());
		StringBuilder text = new StringBuilder();
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() == XmlPullParser.START_TAG) {
				PropertyInfo child = new PropertyInfo();
				child.name = p.getName();
				child.value = read(p);
				o.addProperty(child);
			} else if (p.getEventType() == XmlPullParser.TEXT) {
				text.append(p.getText());
			}
		}
		return o.getPropertyCount() == 0 && text.length() > 0 ? new SoapPrimitive(text.toString()) : o;
	}

	private static String faultstring(SoapObject fault) {
		for (PropertyInfo p : fault.properties)
			if ("faultstring".equals(p.name))
				return String.valueOf(p.value);
		return null;
	}
}
