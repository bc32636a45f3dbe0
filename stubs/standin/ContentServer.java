package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the servers the app reaches and that can't be had here: the SOAP list service
 * (www.soap-service.example), the ad list service (www.apps.example) and the file hosts. It
 * answers from a folder and sets the JVM's proxy setting so the app's own URLs reach it.
 * <ul>
 * <li>SOAP get_url_as_asked(category, subcategory): the file names in root/category/subcategory,
 * or root/category when both are equal, sorted; get_url_as_asked(): the names at the top of root;
 * get_category_by_appname(appname): the folder names at the top of root.</li>
 * <li>SOAP get_app_name_listbanner, get_app_packagename_listbanner,
 * get_app_packagename_desc_listbanner: the first, second and third tab-separated column of
 * root/applist/apps.txt, one app a line, in the file's order.</li>
 * <li>GET http://host/PhotoEditor/rest serves root/rest, any other GET http://host/path serves
 * root/path; 404 when missing.</li>
 * </ul>
 * stubs/content is a small sample folder in this layout for the start command.
 */
public class ContentServer {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final List<String> AD_COLUMNS = Arrays.asList("get_app_name_listbanner",
			"get_app_packagename_listbanner", "get_app_packagename_desc_listbanner");

	private final File root;
	private final HttpServer server;

	private ContentServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static ContentServer start(File root) throws IOException {
		ContentServer s = new ContentServer(root);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
		return s;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			if ("POST".equals(x.getRequestMethod())) {
				soap(x);
				return;
			}
			String path = x.getRequestURI().getPath();
			File f = new File(root, path.startsWith("/PhotoEditor/") ? path.substring(13) : path.substring(1));
			if (!f.isFile()) {
				x.sendResponseHeaders(404, -1);
				return;
			}
			x.sendResponseHeaders(200, f.length());
			try (OutputStream out = x.getResponseBody()) {
				Files.copy(f.toPath(), out);
			}
		} finally {
			x.close();
		}
	}

	private void soap(HttpExchange x) throws IOException {
		Element call;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element body = child(f.newDocumentBuilder().parse(x.getRequestBody()).getDocumentElement(), "Body");
			call = child(body, null);
		} catch (Exception e) {
			throw new IOException(e);
		}
		String method = call.getLocalName();
		List<String> names = new ArrayList<String>();
		if (method.equals("get_url_as_asked") && child(call, "category") == null) {
			names.addAll(Arrays.asList(root.list()));
		} else if (method.equals("get_url_as_asked")) {
			String category = child(call, "category").getTextContent();
			String sub = child(call, "subcategory").getTextContent();
			File dir = category.equals(sub) ? new File(root, category) : new File(new File(root, category), sub);
			if (dir.isDirectory())
				names.addAll(Arrays.asList(dir.list()));
		} else if (method.equals("get_category_by_appname")) {
			for (File f : root.listFiles())
				if (f.isDirectory())
					names.add(f.getName());
		} else if (AD_COLUMNS.contains(method)) {
			for (String line : Files.readAllLines(new File(root, "applist/apps.txt").toPath(), StandardCharsets.UTF_8))
				if (!line.isEmpty())
					names.add(line.split("\t")[AD_COLUMNS.indexOf(method)]);
		} else {
			answer(x, 500, fault("soap:Client", "no method " + method));
			return;
		}
		if (!AD_COLUMNS.contains(method))
			names.sort(null);
		StringBuilder b = new StringBuilder();
		b.append('<').append(method).append("Response xmlns=\"").append(escape(call.getNamespaceURI())).append("\"><")
				.append(method).append("Result>");
		for (String n : names)
			b.append("<string>").append(escape(n)).append("</string>");
		b.append("</").append(method).append("Result></").append(method).append("Response>");
		answer(x, 200, b.toString());
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	private static String fault(String code, String message) {
		return "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(message) + "</faultstring></soap:Fault>";
	}

	private static void answer(HttpExchange x, int status, String body) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		x.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
