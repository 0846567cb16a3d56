// Stand-in fuer den Webserver der Box (HTTP, Port 80), nur zum Testen und Vorfuehren.
// Nicht Teil des Produkts. Liefert statische Dateien aus und nimmt POST /cgi-bin/postcgi?path=... an.
// Start: java -Dfile.encoding=ISO-8859-1 stubs/WebServer.java [--port=N] [--scratch=DIR] [DOCROOT...]
// oder mit -Dweb.port=N -Dweb.scratch=DIR -Dweb.roots=DIR1:DIR2 (Argumente haben Vorrang).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class WebServer
{
    static final Charset L1 = StandardCharsets.ISO_8859_1;
    static Path scratch;                                   // hier landen die geposteten Dateien
    static final List<Path> roots = new ArrayList<>();     // Dokumentverzeichnisse, in dieser Reihenfolge

    public static void main(String[] args) throws IOException
    {
        int port = Integer.getInteger("web.port", 80);
        String s = System.getProperty("web.scratch", new File(System.getProperty("java.io.tmpdir"), "evbelor-web").getPath());
        String r = System.getProperty("web.roots", "src/main/web" + File.pathSeparator + "target/web");
        List<String> argRoots = new ArrayList<>();
        for (String a : args) {
            if (a.startsWith("--port=")) port = Integer.parseInt(a.substring(7));
            else if (a.startsWith("--scratch=")) s = a.substring(10);
            else argRoots.add(a);
        }
        if (argRoots.isEmpty())
            for (String d : r.split(File.pathSeparator)) if (!d.isEmpty()) argRoots.add(d);
        for (String d : argRoots) roots.add(Paths.get(d).toAbsolutePath().normalize());
        scratch = Paths.get(s).toAbsolutePath().normalize();
        Files.createDirectories(scratch);

        HttpServer server = HttpServer.create(new InetSocketAddress(port), 50);
        server.createContext("/", WebServer::bearbeite);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Web-Stub auf Port " + port + ", Ablage " + scratch + ", Dokumente " + roots);
    }

    static void bearbeite(HttpExchange ex)
    {
        String m = ex.getRequestMethod();
        String pfad = ex.getRequestURI().getPath();
        int status = 500;
        try {
            ex.getResponseHeaders().set("Connection", "close");
            if (m.equals("POST") && pfad.equals("/cgi-bin/postcgi")) status = post(ex);
            else if (m.equals("GET") || m.equals("HEAD")) status = get(ex, pfad, m.equals("HEAD"));
            else status = leer(ex, 405);
        } catch (Exception e) {
            System.out.println("Fehler: " + e);
            try { leer(ex, 500); } catch (IOException e2) { }
        } finally {
            ex.close();
        }
        System.out.println(m + " " + ex.getRequestURI() + " -> " + status);
    }

    /** Antwort ohne Inhalt: Content-Length 0, kein Body. */
    static int leer(HttpExchange ex, int status) throws IOException
    {
        ex.sendResponseHeaders(status, -1);
        return status;
    }

    /** Datei zu einem absoluten URL-Pfad unter basis, null bei ".." und dergleichen. */
    static Path unter(Path basis, String pfad)
    {
        if (pfad == null || !pfad.startsWith("/") || pfad.indexOf('\\') >= 0 || pfad.indexOf(0) >= 0) return null;
        for (String teil : pfad.split("/")) if (teil.equals("..")) return null;
        Path p = basis.resolve(pfad.substring(1)).normalize();
        return p.startsWith(basis) ? p : null;
    }

    /** POST /cgi-bin/postcgi?path=/x/y: Body unter scratch/x/y ablegen. */
    static int post(HttpExchange ex) throws IOException
    {
        byte[] body = ex.getRequestBody().readAllBytes();
        String pfad = null;
        String q = ex.getRequestURI().getRawQuery();
        if (q != null)
            for (String teil : q.split("&"))
                if (teil.startsWith("path=")) pfad = URLDecoder.decode(teil.substring(5).replace("+", "%2B"), L1);
        if (pfad != null && !pfad.startsWith("/")) pfad = "/" + pfad;
        Path ziel = unter(scratch, pfad);
        if (ziel == null || ziel.equals(scratch) || pfad.endsWith("/")) return leer(ex, 400);
        Files.createDirectories(ziel.getParent());
        Path tmp = ziel.resolveSibling("." + ziel.getFileName() + "." + Thread.currentThread().getId() + ".tmp");
        Files.write(tmp, body);
        Files.move(tmp, ziel, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        byte[] antwort = ("OK " + pfad + " (" + body.length + " Bytes)\n").getBytes(L1);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, antwort.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(antwort); }
        return 200;
    }

    /** GET/HEAD: zuerst die Ablage, dann die Dokumentverzeichnisse. */
    static int get(HttpExchange ex, String pfad, boolean head) throws IOException
    {
        Path datei = null;
        List<Path> basen = new ArrayList<>();
        basen.add(scratch);
        basen.addAll(roots);
        for (Path b : basen) {
            Path p = unter(b, pfad);
            if (p != null && Files.isRegularFile(p)) { datei = p; break; }
        }
        if (datei == null) return leer(ex, 404);

        byte[] inhalt = Files.readAllBytes(datei);
        String name = datei.getFileName().toString().toLowerCase();
        if (name.endsWith(".jnlp")) {
            // $$host -> der Hostname, mit dem der Client gekommen ist (ohne Port)
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isBlank()) host = "localhost";
            host = host.trim();
            int ende = host.startsWith("[") ? host.indexOf(']') + 1 : host.indexOf(':');
            if (ende > 0) host = host.substring(0, ende);
            inhalt = new String(inhalt, L1).replace("$$host", host).getBytes(L1);
        }
        ex.getResponseHeaders().set("Content-Type", typ(name));
        ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
            Files.getLastModifiedTime(datei).toInstant().atZone(ZoneOffset.UTC)));
        if (head || inhalt.length == 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(inhalt.length));
            return leer(ex, 200);
        }
        ex.sendResponseHeaders(200, inhalt.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(inhalt); }
        return 200;
    }

    static String typ(String name)
    {
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".jpeg") || name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".html")) return "text/html";
        if (name.endsWith(".jnlp")) return "application/x-java-jnlp-file";
        if (name.endsWith(".jar")) return "application/java-archive";
        if (name.endsWith(".wml")) return "text/vnd.wap.wml";
        if (name.endsWith(".ini")) return "text/plain";
        return "application/octet-stream";
    }
}
