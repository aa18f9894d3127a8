// Stand-in for the Last.fm web API (ws.audioscrobbler.com, a network host): a loopback HTTP server
// answering artist.getInfo from a folder of pictures. Artist X has the picture file named X (any
// extension, case ignored); its answer lists that picture in Last.fm's sizes, each served back by
// this server. Any other artist gets Last.fm's "artist not found" error.
package fm.last;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Serves an artist.getInfo reply on a loopback port, listing one picture under five sizes, and
 * then serves that file for any /images/ path, whatever the size segment.
 */
public class LastfmStandIn {

    private static final String[] SIZES = {"small", "medium", "large", "extralarge", "mega"};

    private HttpServer server;
    private File folder;

    /** Serves the pictures in folder; returns the API root to use as the client's base URL. */
    public String start(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return root() + "2.0/";
    }

    public void stop() {
        server.stop(0);
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            if (file.isFile()) answer(exchange, 200, "image/" + extension(file), Files.readAllBytes(file.toPath()));
            else answer(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String artist = "";
        String method = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            if (kv[0].equals("artist")) artist = value;
            if (kv[0].equals("method")) method = value;
        }
        // Unlike Last.fm, which needs an api_key and gives an unknown method its own error, this
        // ignores the key and any format parameter and always replies in JSON. Any method other
        // than artist.getInfo gets the artist-not-found error.
        File picture = method.equalsIgnoreCase("artist.getinfo") ? find(artist) : null;
        String json;
        if (picture == null) {
            json = "{\"error\":6,\"message\":\"The artist you supplied could not be found\"}";
        } else {
            StringBuilder images = new StringBuilder();
            for (String size : SIZES) {
                if (images.length() > 0) images.append(',');
                images.append("{\"#text\":\"").append(root()).append("images/").append(size).append('/')
                        .append(URLEncoder.encode(picture.getName(), "UTF-8").replace("+", "%20"))
                        .append("\",\"size\":\"").append(size).append("\"}");
            }
            json = "{\"artist\":{\"image\":[" + images + "]}}";
        }
        answer(exchange, 200, "application/json", json.getBytes("UTF-8"));
    }

    private File find(String artist) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot > 0 && name.substring(0, dot).equalsIgnoreCase(artist)) return file;
        }
        return null;
    }

    private static String extension(File file) {
        String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
        return ext.equals("jpg") ? "jpeg" : ext;
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
