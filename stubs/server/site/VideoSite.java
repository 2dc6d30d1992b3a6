/*
 * Unlike the real site, no stored videos are involved: media bytes and thumbnails are generated
 * from the catalogue row and the request, and each connection gets one response and is then
 * closed.
 */
package site;

import android.os.Looper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the video site, which can't be reached here. It plays the API host over HTTPS on
 * 127.0.0.1:443 and the site host over HTTP on 127.0.0.1:80 (stubs/hosts points both names here),
 * and computes every answer from the request and stubs/catalogue.tsv: the search API's JSON, a
 * video's page with its quality links, the media bytes and a solid-colour thumbnail.
 */
public final class VideoSite {
    static final String SITE = "http://www.dailymotion.com";
    private static final List<ServerSocket> servers = new ArrayList<ServerSocket>();
    private static final List<String[]> catalogue = new ArrayList<String[]>();

    public static synchronized void start() throws Exception {
        if (!servers.isEmpty()) {
            return;
        }
        catalogue.clear();
        for (String line : Files.readAllLines(Paths.get("stubs/catalogue.tsv"))) {
            if (!line.startsWith("#")) {
                catalogue.add(line.split("\t"));
            }
        }
        // The build's certificate for both host names; the tests trust the same file.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(System.getProperty("javax.net.ssl.trustStore")), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        serve(tls.getServerSocketFactory().createServerSocket(443, 50, loopback));
        serve(new ServerSocket(80, 50, loopback));
    }

    public static synchronized void stop() throws Exception {
        for (ServerSocket server : servers) {
            server.close();
        }
        servers.clear();
    }

    /** The bytes the site serves for a video in a quality. */
    public static byte[] media(String id, String quality) {
        // Instead of real video, the body is pseudo-random bytes, 64 per unit of the quality
        // number and seeded from id plus quality, so "480" gives the same 30720 bytes on every
        // call and a test can compare a download byte for byte.
        byte[] data = new byte[Integer.parseInt(quality) * 64];
        new Random((id + quality).hashCode()).nextBytes(data);
        return data;
    }

    /** Runs the main looper until done holds, as the app's background work answers through it. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void serve(ServerSocket server) {
        servers.add(server);
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> answer(socket)).start();
                } catch (Exception e) {
                    // closed by stop
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static void answer(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String target = in.readLine().split(" ")[1];
            String line;
            // Request headers, the Cookie header included, are read and dropped, so the visitor
            // cookie set on video pages is never checked here.
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                // headers are not needed
            }
            String path = target.split("\\?")[0];
            String[] parts = path.split("/");
            String[] video = parts.length > 2 ? find(parts[2].split("[_.]")[0]) : null;
            int status = 200;
            String type = "text/html";
            String cookie = null;
            byte[] body;
            if (path.equals("/videos/")) {
                type = "application/json";
                body = search(target.substring(path.length() + 1)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/video/") && video != null) {
                cookie = "visitor=" + video[0] + "; Path=/";
                body = page(video).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/media/") && video != null && parts.length == 4
                    && List.of(video[5].split(",")).contains(parts[3].replace(".mp4", ""))) {
                type = "video/mp4";
                body = media(video[0], parts[3].replace(".mp4", ""));
            } else if (path.startsWith("/thumb/") && video != null) {
                type = "image/png";
                // A 120x68 PNG of one colour, with its hue taken from the id's hash, takes the
                // place of a real thumbnail.
                BufferedImage image = new BufferedImage(120, 68, BufferedImage.TYPE_INT_RGB);
                Graphics2D paint = image.createGraphics();
                paint.setColor(Color.getHSBColor((video[0].hashCode() % 360) / 360f, 0.6f, 0.8f));
                paint.fillRect(0, 0, 120, 68);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                body = png.toByteArray();
            } else {
                status = 404;
                body = "Not Found".getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = s.getOutputStream();
            // Only status 200 or 404 is ever written, always with Connection: close.
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found")
                    + "\r\nContent-Type: " + type
                    + "\r\nContent-Length: " + body.length
                    + (cookie == null ? "" : "\r\nSet-Cookie: " + cookie)
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            // the client went away
        }
    }

    private static String[] find(String id) {
        for (String[] video : catalogue) {
            if (video[0].equals(id)) {
                return video;
            }
        }
        return null;
    }

    /** The videos whose title holds the quoted search text, newest first, one page of them. */
    private static String search(String query) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String text = params.get("search").replace("\"", "").toLowerCase();
        int page = Integer.parseInt(params.get("page"));
        int limit = Integer.parseInt(params.get("limit"));
        List<String> fields = List.of(params.get("fields").split(","));

        List<String[]> found = new ArrayList<String[]>();
        for (String[] video : catalogue) {
            if (video[1].toLowerCase().contains(text)) {
                found.add(video);
            }
        }
        found.sort((a, b) -> Long.compare(Long.parseLong(b[2]), Long.parseLong(a[2])));
        int from = Math.min(found.size(), (page - 1) * limit);
        int to = Math.min(found.size(), from + limit);

        StringBuilder list = new StringBuilder();
        for (String[] video : found.subList(from, to)) {
            Map<String, String> values = new HashMap<String, String>();
            values.put("id", quote(video[0]));
            values.put("title", quote(video[1]));
            values.put("created_time", video[2]);
            values.put("views_total", video[3]);
            values.put("thumbnail_120_url", quote(SITE + "/thumb/" + video[0] + ".png"));
            if (!video[4].equals("-")) {
                values.put("duration", video[4]);
            }
            StringBuilder item = new StringBuilder();
            for (String field : fields) {
                if (values.containsKey(field)) {
                    item.append(item.length() == 0 ? "" : ",").append(quote(field)).append(':').append(values.get(field));
                }
            }
            list.append(list.length() == 0 ? "" : ",").append('{').append(item).append('}');
        }
        return "{\"page\":" + page + ",\"limit\":" + limit + ",\"explicit\":false,\"total\":" + found.size()
                + ",\"has_more\":" + (to < found.size()) + ",\"list\":[" + list + "]}";
    }

    /** The video's page, carrying each quality's link as "<quality>":[{"type":"video\/mp4","url":"<link>"}]. */
    private static String page(String[] video) {
        StringBuilder qualities = new StringBuilder();
        for (String quality : video[5].split(",")) {
            String link = (SITE + "/media/" + video[0] + "/" + quality + ".mp4").replace("/", "\\/");
            qualities.append(qualities.length() == 0 ? "" : ",")
                    .append("\"" + quality + "\":[{\"type\":\"video\\/mp4\",\"url\":\"" + link + "\"}]");
        }
        return "<html><head><title>" + video[1] + "</title></head>\n<body>\n<script>var config = {\"qualities\":{"
                + qualities + "}};</script>\n</body></html>\n";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
