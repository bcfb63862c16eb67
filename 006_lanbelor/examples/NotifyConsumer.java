import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A DSUB notification recipient for trying the broker and the notify daemon: listens on
 * 127.0.0.1:<port> (default 9999), prints each Notify it receives and answers 202 Accepted.
 * java 006_lanbelor/examples/NotifyConsumer.java 9999
 */
public class NotifyConsumer {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9999;
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("Notify to " + ex.getRequestURI() + ":\n" + body + "\n");
			ex.sendResponseHeaders(202, -1);
			ex.close();
		});
		s.start();
		System.out.println("notification recipient on http://127.0.0.1:" + port + "/");
	}
}
