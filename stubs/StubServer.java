/*
 * Stand-in server for the two remote services of "Where is M13?", for machines that
 * cannot reach them.  Start it from the project folder:  java stubs/StubServer.java PORT
 *
 *   /cgi-bin/dss_search  stands in for the Digitized Sky Survey (a sky-survey image
 *                        archive is not rebuilt): it answers with a GIF drawn from the
 *                        request, h x w arcminutes at 10 pixels an arcminute, showing the
 *                        requested RA and Dec (r, d) over a star field made from them.
 *   /M13/downloads/...   stands in for the download site: serves the files of
 *                        stubs/downloads (CurrentVersion.txt, ...).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class StubServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cgi-bin/dss_search", StubServer::dssImage);
        server.createContext("/M13/downloads/", StubServer::download);
        server.start();
        System.out.println("Stub server on http://127.0.0.1:" + port + "/");
    }

    private static void dssImage(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        int width = (int) (Float.parseFloat(params.get("w")) * 10);
        int height = (int) (Float.parseFloat(params.get("h")) * 10);
        String ra = params.get("r"), dec = params.get("d");

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, width, height);
        Random random = new Random((ra + "," + dec).hashCode());
        for (int i = 0; i < width * height / 400; i++) {
            int gray = 80 + random.nextInt(176);
            g.setColor(new Color(gray, gray, gray));
            int size = 1 + random.nextInt(3);
            g.fillOval(random.nextInt(width), random.nextInt(height), size, size);
        }
        g.setColor(Color.GREEN);
        g.drawLine(width / 2 - 10, height / 2, width / 2 + 10, height / 2);
        g.drawLine(width / 2, height / 2 - 10, width / 2, height / 2 + 10);
        g.drawString("RA " + ra, 5, 15);
        g.drawString("Dec " + dec, 5, 30);
        g.dispose();

        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", gif);
        send(exchange, 200, "image/gif", gif.toByteArray());
    }

    private static void download(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File("stubs/downloads", name);
        if (file.isFile())
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        else
            send(exchange, 404, "text/plain", ("Not found: " + name).getBytes());
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
