// Stand-in for the Google Maps web service (geocode and directions JSON APIs):
// a local HTTP server on 127.0.0.1. No street data exists here: an address is
// made from the coordinates, and a route is the straight line origin -> destination.
package mapsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class MapsApiServer {
    private final HttpServer server;

    private MapsApiServer(HttpServer server) {
        this.server = server;
    }

    public static MapsApiServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", MapsApiServer::handle);
        server.start();
        return new MapsApiServer(server);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        // Only latlng is read, so a request with just an address gets ZERO_RESULTS, though the
        // real service would look the address up. Results also lack the geometry and address
        // components that the real service returns.
        if (path.equals("/maps/api/geocode/json")) {
            double[] p = latLng(param(query, "latlng"));
            body = p == null ? "{\"results\":[],\"status\":\"ZERO_RESULTS\"}"
                    : "{\"results\":[{\"formatted_address\":\""
                    + String.format(Locale.US, "%.6f, %.6f", p[0], p[1]) + "\"}],\"status\":\"OK\"}";
        } else if (path.equals("/maps/api/directions/json")) {
            // Origin and destination must be "lat,lng" here, though the real service also takes
            // place names, and these routes carry no legs, distances or durations.
            double[] from = latLng(param(query, "origin"));
            double[] to = latLng(param(query, "destination"));
            body = from == null || to == null ? "{\"routes\":[],\"status\":\"NOT_FOUND\"}"
                    : "{\"routes\":[{\"overview_polyline\":{\"points\":\""
                    + encode(from, to).replace("\\", "\\\\") + "\"}}],\"status\":\"OK\"}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Parses "LAT,LNG"; null when missing, malformed or out of range (NaN fails too). */
    private static double[] latLng(String value) {
        String[] parts = value == null ? new String[0] : value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            boolean ok = lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
            return ok ? new double[] {lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Encoded polyline of the given points, each lat/lng pair as a delta from the previous one. */
    private static String encode(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - prevLat, sb);
            encodeValue(lng - prevLng, sb);
            prevLat = lat;
            prevLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long delta, StringBuilder sb) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
