package org.ksoap2;

/**
 * Stand-in for ksoap2's SoapEnvelope, which no registry serves: only the members this app
 * calls. SOAP 1.1 only.
 */
public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
