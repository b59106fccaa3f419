// A stand-in for the app's content server (config, feeds, episode feeds, images): it serves the
// files of a folder given to it over HTTPS on 127.0.0.1:443. The hosts the app fetches from
// (config.example, s3.amazonaws.com) are pointed here by -Djdk.net.hosts.file, and the certificate
// comes from the PKCS12 key store named by the system property stub.keystore (password "changeit").
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {
	private static final char[] PASSWORD = "changeit".toCharArray();

	private final HttpsServer server;
	private final ExecutorService executor;
	private volatile Path root;

	public ContentServer(Path root) throws Exception {
		this.root = root;
		String keystore = System.getProperty("stub.keystore");
		if (keystore == null) {
			throw new IllegalStateException("system property stub.keystore is not set");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(java.nio.file.Paths.get(keystore))) {
			ks.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		executor = Executors.newFixedThreadPool(4);
		server.setExecutor(executor);
		server.start();
	}

	/** Points the running server at another folder. */
	public void setRoot(Path root) {
		this.root = root;
	}

	/** Stops the server at once and shuts its executor down. */
	public void close() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Path base = root.toAbsolutePath().normalize();
			String path = exchange.getRequestURI().getPath();
			String rel = path == null ? "" : path.replaceFirst("^/+", "");
			Path file = base.resolve(rel).normalize();
			if (rel.isEmpty() || !file.startsWith(base) || !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(file);
			exchange.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
			boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
			exchange.sendResponseHeaders(200, head ? -1 : body.length);
			if (!head) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		} finally {
			exchange.close();
		}
	}

	private static String contentType(String name) {
		String n = name.toLowerCase(java.util.Locale.ROOT);
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg")) return "image/jpeg";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".mp4")) return "video/mp4";
		return "application/json";
	}
}
