// Stand-in for the app's PHP backend (con2/*.php and gcm/send_message.php on the example hosts
// in the code), which can't be had here. A JDK HTTP server on a loopback port does those pages'
// work on what it stores in memory; start() points the JVM's proxy setting at it, so the app's
// URLs stay as written. Its https pages come through a loopback CONNECT tunnel to a JDK HTTPS
// server whose certificate, made by keytool for the example hosts, the JVM is set to trust.
// Push messages (GCM) are only recorded, per regId, in messages.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend implements HttpHandler {

	// tutors: Id, Uid, Name, Location, Email, Image, Bio, Contact, Dob, Price, Gender
	public final List<Map<String, String>> tutors = new ArrayList<>();
	// what each tutor teaches: Id, Gid, Name, Levelid, Result, Sub (the degree of a module)
	public final List<Map<String, String>> subjects = new ArrayList<>();
	// notification requests: hi, Uid, regid, Sname, Levelid, Sub, Lat, Long, Distance, Gender, AgeMin, AgeMax, Price
	public final List<Map<String, String>> requests = new ArrayList<>();
	// reviews: Gid, Subject, Levelid, Review
	public final List<Map<String, String>> reviews = new ArrayList<>();
	// push messages by regId
	public final Map<String, List<String>> messages = new HashMap<>();
	// the pages asked for over TLS
	public final List<String> secure = new ArrayList<>();

	private final JSONObject catalogue;
	// the catalogue's modules by degree
	private final Map<String, List<String>> modules = new LinkedHashMap<>();
	private HttpServer server;
	private HttpsServer tlsServer;
	private ServerSocket tunnel;
	private static SSLContext tls;
	private int nextId = 1;

	public Backend() throws IOException, JSONException {
		try (InputStream in = Backend.class.getResourceAsStream("/catalogue.json")) {
			catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONObject degrees = catalogue.getJSONObject("2");
		for (Iterator<String> it = degrees.keys(); it.hasNext();) {
			String degree = it.next();
			List<String> names = new ArrayList<>();
			for (int i = 0; i < degrees.getJSONArray(degree).length(); i++) {
				names.add(degrees.getJSONArray(degree).getString(i));
			}
			modules.put(degree, names);
		}
	}

	// Serves on a free loopback port and points http.proxyHost/http.proxyPort at it
	public static Backend start() throws IOException, JSONException {
		Backend backend = new Backend();
		backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		backend.server.createContext("/", backend);
		backend.server.start();
		System.setProperty("http.proxyHost", backend.server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(backend.server.getAddress().getPort()));
		backend.tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		backend.tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
		backend.tlsServer.createContext("/", backend);
		backend.tlsServer.start();
		backend.tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(backend::tunnel);
		accept.setDaemon(true);
		accept.start();
		System.setProperty("https.proxyHost", backend.tunnel.getInetAddress().getHostAddress());
		System.setProperty("https.proxyPort", String.valueOf(backend.tunnel.getLocalPort()));
		return backend;
	}

	public void stop() {
		server.stop(0);
		tlsServer.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
		for (String property : Arrays.asList("http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort")) {
			System.clearProperty(property);
		}
	}

	// A key and certificate for the hosts that the app asks over https, made once by the JDK's keytool; the JVM's
	// https connections trust it, as a device would trust the backend's certificate
	private static synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			try {
				File store = File.createTempFile("backend", ".p12");
				store.delete();
				store.deleteOnExit();
				char[] password = "backend".toCharArray();
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
						"-dname", "CN=tutors.example", "-ext",
						"SAN=dns:tutors.example,dns:www.tutors.example,dns:backend.example",
						"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(password))
						.redirectErrorStream(true).start();
				keytool.getInputStream().readAllBytes();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(store)) {
					keys.load(in, password);
				}
				KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagers.init(keys, password);
				TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagers.init(keys);
				tls = SSLContext.getInstance("TLS");
				tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		return tls;
	}

	// The https proxy: answers each CONNECT and then carries its bytes to and from the HTTPS server
	private void tunnel() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				InputStream in = client.getInputStream();
				// The CONNECT request is read only up to its blank line and never parsed. A real
				// HTTPS proxy opens a tunnel to the host and port that the request names. Here
				// every tunnel goes to the loopback HTTPS server, whatever host was asked for.
				for (int last = 0, b; last != 0x0d0a0d0a; last = (last << 8) | b) {
					if ((b = in.read()) < 0) {
						throw new IOException("CONNECT cut short");
					}
				}
				Socket server = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort());
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				carry(client, server);
				carry(server, client);
			} catch (IOException e) {
				// the tunnel was closed, or a client gave up
			}
		}
	}

	private static void carry(Socket from, Socket to) {
		Thread thread = new Thread(() -> {
			try {
				from.getInputStream().transferTo(to.getOutputStream());
				to.shutdownOutput();
			} catch (IOException e) {
				// either end closed
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public static Map<String, String> row(String... keysAndValues) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// like PHP's $_REQUEST: the query, then the form body; a repeated name keeps its last value
		Map<String, String> params = new HashMap<>();
		if (exchange instanceof HttpsExchange) {
			secure.add(exchange.getRequestURI().getPath());
		}
		decode(exchange.getRequestURI().getRawQuery(), params);
		decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		byte[] reply;
		try {
			// Only the path of the request picks the page. The host in the proxied request's URI
			// is ignored, so the same pages answer for every host. A real HTTP proxy would forward
			// the request to the host it names.
			reply = answer(exchange.getRequestURI().getPath(), params).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static void decode(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	// What each page does, by path; a parameter never given reads as ""
	public synchronized JSONObject answer(String page, Map<String, String> params) throws JSONException {
		Map<String, String> p = new HashMap<>(params) {
			@Override
			public String get(Object name) {
				return getOrDefault(name, "");
			}
		};
		List<Map<String, String>> rows = new ArrayList<>();
		switch (page) {
		case "/con2/subjects.php":
			if (p.get("pid").equals("2")) {
				for (Map.Entry<String, List<String>> degree : modules.entrySet()) {
					for (String module : degree.getValue()) {
						rows.add(row("Name", module, "Sub", degree.getKey()));
					}
				}
			} else if (catalogue.has(p.get("pid"))) {
				JSONArray names = catalogue.getJSONArray(p.get("pid"));
				for (int i = 0; i < names.length(); i++) {
					rows.add(row("Name", names.getString(i), "Sub", null));
				}
			}
			return list("product", rows);
		case "/con2/grinders_list.php":
			for (Map<String, String> tutor : tutors) {
				boolean wanted = params.containsKey("Uid") ? tutor.get("Uid").equals(p.get("Uid"))
						: teaches(tutor.get("Id"), p.get("name"), p.get("Levelid"));
				if (wanted) {
					Map<String, String> shown = new LinkedHashMap<>(tutor);
					shown.remove("Uid");
					rows.add(shown);
				}
			}
			return list("grinder", rows);
		case "/con2/grinders_info.php":
			for (Map<String, String> subject : subjects) {
				if (subject.get("Gid").equals(p.get("gid"))) {
					rows.add(row("Id", subject.get("Id"), "Name", subject.get("Name"), "Levelid", subject.get("Levelid"),
							"Result", subject.get("Result"), "Sub", subject.get("Sub")));
				}
			}
			return list("product", rows);
		case "/con2/grinders_insert3.php":
			int id = 0;
			List<String> degrees = split(p.get("Third"));
			for (Map.Entry<String, List<String>> degree : modules.entrySet()) {
				for (String module : degree.getValue()) {
					id++;
					if (degrees.contains(degree.getKey())) {
						rows.add(row("Id", String.valueOf(id), "Name", module, "Sub", degree.getKey()));
					}
				}
			}
			return list("grinder", rows);
		case "/con2/resultinsert2.php":
			return insertTutor(p);
		case "/con2/removegrinder.php":
			return new JSONObject().put("success", removeTutor(p.get("Uid")) ? 1 : 0);
		case "/con2/check.php":
			for (Map<String, String> request : requests) {
				if (request.get("Uid").equals(p.get("Uid")) && request.get("Sname").equals(p.get("Sname"))
						&& request.get("Levelid").equals(p.get("Levelid"))) {
					return new JSONObject().put("success", 1);
				}
			}
			return new JSONObject().put("success", 0);
		case "/con2/subnotification.php":
			addRequest(p.get("Uid"), p.get("Sname"), p.get("Levelid"), p.get("Latitude"),
					p.get("Longtitude"), p.get("Distance"));
			return new JSONObject().put("success", 1);
		case "/con2/mynotifications.php":
			for (Map<String, String> request : requests) {
				if (request.get("Uid").equals(p.get("Uid"))) {
					rows.add(row("Name", request.get("Sname"), "Levelid", request.get("Levelid"), "Sub", request.get("Sub")));
				}
			}
			return list("product", rows);
		case "/con2/update.php":
			requests.removeIf(request -> request.get("Uid").equals(p.get("Uid")));
			String[] levels = { "Junior", "Leaving", "Notification" };
			for (int level = 0; level < levels.length; level++) {
				for (String sname : split(p.get(levels[level]))) {
					addRequest(p.get("Uid"), sname, String.valueOf(level), p.get("Lat"),
							p.get("Long"), p.get("Distance"));
				}
			}
			return new JSONObject().put("success", 1);
		case "/con2/reviews.php":
			for (Map<String, String> review : reviews) {
				if (review.get("Gid").equals(p.get("Gid"))
						&& (p.get("Subject").isEmpty() || review.get("Subject").equals(p.get("Subject")))
						&& (p.get("Levelid").isEmpty() || review.get("Levelid").equals(p.get("Levelid")))) {
					rows.add(row("Review", review.get("Review")));
				}
			}
			return list("product", rows);
		case "/gcm/send_message.php":
			messages.computeIfAbsent(p.get("regId"), k -> new ArrayList<>()).add(p.get("message"));
			return new JSONObject().put("success", 1);
		default:
			return new JSONObject().put("success", 0).put("message", "No such page: " + page);
		}
	}

	// Stores the tutor with what it teaches and answers the requests that the tutor meets
	private JSONObject insertTutor(Map<String, String> p) throws JSONException {
		if (p.get("Edit").equals("yes")) {
			removeTutor(p.get("Uid"));
		}
		String gid = String.valueOf(nextId++);
		Map<String, String> tutor = row("Id", gid, "Uid", p.get("Uid"), "Image", p.get("image"));
		for (String field : Arrays.asList("Location", "Name", "Email", "Bio", "Contact", "Dob", "Price", "Gender")) {
			tutor.put(field, p.get(field));
		}
		tutors.add(tutor);
		addSubjects(gid, "0", split(p.get("Junior")), positions(p.get("Results")));
		addSubjects(gid, "1", split(p.get("Leaving")), positions(p.get("leav")));
		List<String> degrees = split(p.get("third"));
		List<String> information = positions(p.get("thir"));
		for (String module : split(p.get("Third"))) {
			String degree = degreeOf(module);
			subjects.add(row("Id", String.valueOf(nextId++), "Gid", gid, "Name", module, "Levelid", "2",
					"Result", at(information, degrees.indexOf(degree)), "Sub", degree));
		}
		JSONArray met = new JSONArray();
		for (Map<String, String> request : requests) {
			if (teaches(gid, request.get("Sname"), request.get("Levelid"))) {
				Map<String, String> shown = new LinkedHashMap<>(request);
				shown.remove("Sub");
				met.put(new JSONObject(shown));
			}
		}
		return new JSONObject().put("success", 1).put("product", met);
	}

	private void addSubjects(String gid, String levelid, List<String> names, List<String> results) {
		for (int i = 0; i < names.size(); i++) {
			subjects.add(row("Id", String.valueOf(nextId++), "Gid", gid, "Name", names.get(i), "Levelid", levelid,
					"Result", at(results, i), "Sub", null));
		}
	}

	private boolean removeTutor(String uid) {
		boolean removed = false;
		for (Iterator<Map<String, String>> it = tutors.iterator(); it.hasNext();) {
			Map<String, String> tutor = it.next();
			String gid = tutor.get("Id");
			if (tutor.get("Uid").equals(uid)) {
				it.remove();
				subjects.removeIf(subject -> subject.get("Gid").equals(gid));
				removed = true;
			}
		}
		return removed;
	}

	private void addRequest(String uid, String sname, String levelid, String lat, String lng, String distance) {
		requests.add(row("hi", String.valueOf(nextId++), "Uid", uid, "regid", "", "Sname", sname, "Levelid", levelid,
				"Sub", levelid.equals("2") ? degreeOf(sname) : null, "Lat", lat, "Long", lng, "Distance", distance,
				"Gender", "", "AgeMin", "", "AgeMax", "", "Price", ""));
	}

	private boolean teaches(String gid, String name, String levelid) {
		for (Map<String, String> subject : subjects) {
			if (subject.get("Gid").equals(gid) && subject.get("Name").equals(name) && subject.get("Levelid").equals(levelid)) {
				return true;
			}
		}
		return false;
	}

	private String degreeOf(String module) {
		for (Map.Entry<String, List<String>> degree : modules.entrySet()) {
			if (degree.getValue().contains(module)) {
				return degree.getKey();
			}
		}
		return null;
	}

	private static List<String> split(String list) {
		List<String> items = new ArrayList<>();
		for (String item : list.split(",")) {
			if (!item.isEmpty()) {
				items.add(item);
			}
		}
		return items;
	}

	// a list whose items stand by position beside another list: empty items keep their place
	private static List<String> positions(String list) {
		return Arrays.asList(list.split(",", -1));
	}

	private static String at(List<String> items, int i) {
		return i >= 0 && i < items.size() ? items.get(i) : "";
	}

	private static JSONObject list(String name, List<Map<String, String>> rows) throws JSONException {
		JSONArray array = new JSONArray();
		for (Map<String, String> row : rows) {
			array.put(new JSONObject(row));
		}
		return new JSONObject().put("success", rows.isEmpty() ? 0 : 1).put(name, array);
	}
}
