// Stand-in for the MIDlet's links server, which can't be had here: a single-file program that
// serves the contents of a links file ("title%%%url%%%title%%%url...") for any path and any
// method (MicroEmulator's HttpConnection sends the MIDlet's GET as a POST) on a loopback port.
// Run: java stubs/LinksServer.java PORT LINKS-FILE
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LinksServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            byte[] links = Files.readAllBytes(Paths.get(args[1]));
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, links.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(links);
            }
        });
        server.start();
        System.out.println("Links server on http://localhost:" + args[0] + "/ serving " + args[1]);
    }
}
