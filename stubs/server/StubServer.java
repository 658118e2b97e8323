// Stands in for the outside services the app calls (events, subscription, news portal, YouTube, Engage, Twitter).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the JSON files and images of a data folder on 127.0.0.1, answering each request from its
 * path, query and body. "{base}" in the data is replaced by this server's address.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class StubServer implements HttpHandler {

    /** Each setting the app reads, then the path under this server's base that stands for it. */
    static final String[] SETTINGS = {
            "pontifex.events.url", "events/",
            "pontifex.subscription.url", "subscription/",
            "pontifex.news.url", "news/",
            "pontifex.youtube.url", "youtube/",
            "pontifex.engage.apps.url", "engage/applications",
            "pontifex.engage.category.url", "engage/applications/",
            "pontifex.twitter.url", "twitter/"};

    File dataDir;
    HttpServer server;
    /** Registrations posted to asistenciaEventos, kept while the server runs. */
    List registrations = new ArrayList();

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public void start() throws IOException {
        start(0);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void pointAppHere() {
        for (int i = 0; i < SETTINGS.length; i += 2)
            System.setProperty(SETTINGS[i], base() + SETTINGS[i + 1]);
    }

    public void stop() {
        server.stop(0);
    }

    /** Args: [dataDir] [port]. Serves until killed. */
    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(new File(args.length > 0 ? args[0] : "stubs/data"));
        s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Stub server at " + s.base() + "\nSettings:");
        for (int i = 0; i < SETTINGS.length; i += 2)
            System.out.println("-D" + SETTINGS[i] + "=" + s.base() + SETTINGS[i + 1]);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getPath().substring(1);
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");

        if (p.equals("events/events.json")) {
            // one entry per page named in the posted "ids"
            Map pages = (Map) load("events.json");
            Map out = new LinkedHashMap();
            for (String page : ((String) ((Map) parse(body)).get("ids")).split(","))
                out.put(page, map("data", pages.containsKey(page) ? pages.get(page) : new ArrayList()));
            json(ex, out);
        } else if (p.startsWith("events/eventdetails.json/")) {
            List all = new ArrayList();
            for (Object page : ((Map) load("events.json")).values())
                all.addAll((List) page);
            json(ex, first(where(all, "id", p.substring(25))));
        } else if (p.startsWith("subscription/")) {
            subscription(ex, p.substring(13), q, body);
        } else if (p.equals("news/fep/noticia/crud")) {
            List news = (List) load("news.json");
            if (q.get("sortField") != null)
                sort(news, q.get("sortField"), "desc".equals(q.get("sortDir")) ? -1 : 1);
            json(ex, map("data", page(news, q.get("first"), q.get("max"))));
        } else if (p.equals("news/fep/file")) {
            image(ex, q.get("code"));
        } else if (p.equals("youtube/search")) {
            // The search is only matched on channelId and always sorted newest first. Any order
            // parameter is ignored, although the YouTube Data API sorts by relevance unless told
            // otherwise. No API key is checked, unlike the real service.
            List videos = where((List) load("youtube.json"), "snippet.channelId", q.get("channelId"));
            sort(videos, "snippet.publishedAt", -1);
            // When maxResults is absent every matching video comes back, whereas the YouTube Data
            // API returns five by default. The reply holds only the items field, without the page
            // and token fields of the real response.
            json(ex, map("items", page(videos, null, q.get("maxResults"))));
        } else if (p.equals("engage/applications")) {
            json(ex, map("applications", ((Map) load("engage.json")).get("applications")));
        } else if (p.startsWith("engage/applications/") && p.endsWith("/data")) {
            Map engage = (Map) load("engage.json");
            List cards = (List) ((Map) engage.get("cards")).get(p.substring(20, p.length() - 5));
            // a category card names its commerces by id: give the whole application
            for (int c = 0; cards != null && c < cards.size(); c++) {
                List com = (List) ((Map) cards.get(c)).get("commercio");
                for (int i = 0; com != null && i < com.size(); i++)
                    com.set(i, first(where((List) engage.get("applications"), "id", com.get(i))));
            }
            json(ex, cards == null ? null : map("cards", cards));
        } else if (p.equals("twitter/statuses/user_timeline.json")) {
            // Tweets are found by screen_name alone. No credentials are checked, unlike the
            // Twitter API, which needs authentication for this timeline.
            List tweets = where((List) load("twitter.json"), "user.screen_name", q.get("screen_name"));
            sort(tweets, "id", -1);
            json(ex, page(tweets, null, q.get("count")));
        } else {
            image(ex, p.substring(p.lastIndexOf('/') + 1));
        }
    }

    void subscription(HttpExchange ex, String m, Map<String, String> q, String body) throws IOException {
        Map d = (Map) load("subscription.json");
        List regs = new ArrayList((List) d.get("asistenciaEventos"));
        regs.addAll(registrations);
        if (m.equals("identificaciones")) {
            json(ex, where((List) d.get(m), "cedula", q.get("cedula")));
        } else if (m.equals("asistenciaEventos")) {
            Map reg = (Map) parse(body);
            reg.put("id", (long) regs.size() + 1);
            registrations.add(reg);
            json(ex, reg);
        } else if (m.equals("asistenciaEventos/duplicado")) {
            List found = where(where(where(regs, "documento_numero", q.get("cedula")),
                    "documento_tipo", q.get("documento_tipo")), "evento_id", q.get("evento_id"));
            if (found.isEmpty())
                json(ex, found);
            else
                send(ex, 500, "Registro duplicado.".getBytes("UTF-8"), "text/plain; charset=UTF-8");
        } else if (m.equals("inscripciones")) {
            String tipo = q.get("documento_tipo"), numero = q.get("documento_numero");
            List mine = where(where(regs, "documento_tipo", tipo), "documento_numero", numero);
            Map out = new LinkedHashMap();
            if (!mine.isEmpty()) {
                List names = new ArrayList();
                for (Object reg : mine)
                    for (Object event : where((List) d.get("evento"), "id", ((Map) reg).get("evento_id")))
                        names.add(map("nombre", ((Map) event).get("nombre")));
                out.put("id", ((Map) mine.get(0)).get("id"));
                out.put("asistencia", names);
            }
            // volunteer, press and disability entries held for this document
            for (Object extra : where(where((List) d.get(m), "documento_tipo", tipo), "documento_numero", numero))
                out.putAll((Map) extra);
            out.remove("documento_tipo");
            out.remove("documento_numero");
            json(ex, out);
        } else {
            // evento, tiposDocumento, nacionalidades, paises
            json(ex, d.get(m));
        }
    }

    Object load(String name) throws IOException {
        return parse(new String(Files.readAllBytes(new File(dataDir, name).toPath()), "UTF-8"));
    }

    /** Value at a dotted path such as "user.screen_name". */
    static Object get(Object o, String path) {
        for (String key : path.split("\\."))
            o = o instanceof Map ? ((Map) o).get(key) : null;
        return o;
    }

    /** Items whose value at path equals value, compared as trimmed text. */
    static List where(List items, String path, Object value) {
        List out = new ArrayList();
        for (Object item : items)
            if (String.valueOf(get(item, path)).trim().equals(String.valueOf(value).trim()))
                out.add(item);
        return out;
    }

    static Map map(String key, Object value) {
        Map m = new LinkedHashMap();
        m.put(key, value);
        return m;
    }

    static Object first(List items) {
        return items.isEmpty() ? null : items.get(0);
    }

    static void sort(List items, final String path, final int dir) {
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                Object x = get(a, path), y = get(b, path);
                if (x != null && y != null && x.getClass() == y.getClass())
                    return dir * ((Comparable) x).compareTo(y);
                return dir * String.valueOf(x).compareTo(String.valueOf(y));
            }
        });
    }

    static List page(List items, String first, String max) {
        int from = Math.min(first == null ? 0 : Integer.parseInt(first), items.size());
        return items.subList(from, max == null ? items.size() : Math.min(items.size(), from + Integer.parseInt(max)));
    }

    /** Answers 404 when there is nothing to send. */
    void json(HttpExchange ex, Object o) throws IOException {
        if (o == null)
            send(ex, 404, "Not found".getBytes("UTF-8"), "text/plain");
        else
            send(ex, 200, write(o).replace("{base}", base()).getBytes("UTF-8"), "application/json; charset=UTF-8");
    }

    void image(HttpExchange ex, String name) throws IOException {
        File f = new File(new File(dataDir, "img"), String.valueOf(name));
        if (f.isFile())
            send(ex, 200, Files.readAllBytes(f.toPath()), URLConnection.guessContentTypeFromName(f.getName()));
        else
            json(ex, null);
    }

    static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        if (type != null)
            ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    // --- a small JSON reader and writer: objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double

    static Object parse(String s) {
        return new Reader(s).value();
    }

    static class Reader {
        String s;
        int i;

        Reader(String s) {
            this.s = s;
        }

        char next() {
            while (Character.isWhitespace(s.charAt(i)))
                i++;
            return s.charAt(i);
        }

        /** Steps over the ',' or closing bracket after a member; true on ','. */
        boolean more() {
            char c = next();
            i++;
            return c == ',';
        }

        Object value() {
            char c = next();
            if (c == '{') {
                Map m = new LinkedHashMap();
                i++;
                if (next() == '}')
                    i++;
                else
                    do {
                        String key = (String) value();
                        next();
                        i++; // ':'
                        m.put(key, value());
                    } while (more());
                return m;
            }
            if (c == '[') {
                List l = new ArrayList();
                i++;
                if (next() == ']')
                    i++;
                else
                    do {
                        l.add(value());
                    } while (more());
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while ((c = s.charAt(i++)) != '"') {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                            i += 4;
                        } else if ("nrtbf".indexOf(c) >= 0) {
                            c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                        }
                    }
                    b.append(c);
                }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
                i++;
            String t = s.substring(start, i);
            if (t.equals("true") || t.equals("false"))
                return Boolean.valueOf(t);
            if (t.equals("null"))
                return null;
            return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
        }
    }

    static String write(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Object e : ((Map) o).entrySet())
                b.append(b.length() == 0 ? "{" : ",").append(write(((Map.Entry) e).getKey())).append(':').append(write(((Map.Entry) e).getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object e : (List) o)
                b.append(b.length() == 0 ? "[" : ",").append(write(e));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray())
                b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            return b.append('"').toString();
        }
        return String.valueOf(o);
    }
}
