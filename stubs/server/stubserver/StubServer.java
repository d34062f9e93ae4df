/*
 * Runs a small blocking proxy. start() builds the StubStore and uses the JDK's keytool to make an
 * EC key and a trust store. It then starts one daemon thread that accepts connections and hands
 * each to its own daemon thread running serve(). serve() reads one request with Req.read. For
 * CONNECT it replies 200, wraps the same socket in server-side TLS and reads one inner request,
 * taking its host from the CONNECT target. answer() passes each Req to StubStore.handle and turns
 * a RuntimeException into a 500, and Res.write sends the answer and closes the connection. The
 * port is kept in the stub.server.port property, so a second start() in the same JVM returns it
 * without binding again.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the servers the app calls (news-api.example, forum-api.example, forum.example,
 * forum.portal.example, sso.portal.example): one HTTP proxy on a free loopback port. Plain http
 * arrives as absolute-URI requests, https as CONNECT, whose tunnel is ended here with a certificate
 * made at start by keytool for those names. Requests sent straight to the port are served too,
 * by path. The answers come from {@link StubStore}, which works from the files in stubs/data.
 */
public final class StubServer {

    static final String[] HOSTS = {"news-api.example", "forum-api.example", "forum.example",
            "forum.portal.example", "sso.portal.example"};
    private static final String PASS = "stubpass";
    private static int port;
    private static KeyManager[] keys;
    private static StubStore store;

    private StubServer() {
    }

    /**
     * Starts the server once per JVM (later calls return the same port) and points the JVM at it:
     * http(s).proxyHost/Port and javax.net.ssl.trustStore. Call it before any https use.
     */
    public static synchronized int start() {
        String running = System.getProperty("stub.server.port");
        if (running != null) {
            return Integer.parseInt(running);
        }
        try {
            store = new StubStore(new File(System.getProperty("stub.data.dir", "stubs/data")));
            keys = makeKeys();
            final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            port = server.getLocalPort();
            daemon(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            final Socket socket = server.accept();
                            daemon(new Runnable() {
                                @Override
                                public void run() {
                                    serve(socket);
                                }
                            });
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        System.setProperty("stub.server.port", String.valueOf(port));
        return port;
    }

    /** Starts the server and keeps it running; prints the port. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println("stub server on 127.0.0.1:" + start());
        Thread.currentThread().join();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        t.start();
    }

    /** A key pair for the five hosts made with keytool; the certificate goes into the trust store. */
    private static KeyManager[] makeKeys() throws Exception {
        File dir = Files.createTempDirectory("stubserver").toFile();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        String keyFile = new File(dir, "server.p12").getPath();
        String cert = new File(dir, "server.cer").getPath();
        String trust = new File(dir, "trust.p12").getPath();
        dir.deleteOnExit();
        for (String f : new String[]{keyFile, cert, trust}) {
            new File(f).deleteOnExit();
        }
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        keytool(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "EC", "-groupname", "secp256r1",
                "-validity", "3650", "-dname", "CN=" + HOSTS[0], "-ext", san.toString(),
                "-keystore", keyFile, "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
        keytool(keytool, "-exportcert", "-alias", "stub", "-keystore", keyFile, "-storepass", PASS, "-file", cert);
        keytool(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", cert,
                "-keystore", trust, "-storetype", "PKCS12", "-storepass", PASS);
        System.setProperty("javax.net.ssl.trustStore", trust);
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(keyFile)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASS.toCharArray());
        return kmf.getKeyManagers();
    }

    /**
     * TLS from the provider in front at the time: the JDK's, or Robolectric's Conscrypt, once that
     * is installed (the JDK's TLS cannot start while Conscrypt leads).
     */
    private static SSLSocketFactory tls() throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys, null, null);
        return context.getSocketFactory();
    }

    private static void keytool(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    /** One request per connection; a CONNECT carries one request inside its TLS tunnel. */
    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            Req req = Req.read(s.getInputStream(), null);
            if (req == null) {
                return;
            }
            if ("CONNECT".equals(req.method)) {
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                try (SSLSocket ssl = (SSLSocket) tls().createSocket(s, req.host, s.getPort(), true)) {
                    ssl.setUseClientMode(false);
                    Req inner = Req.read(ssl.getInputStream(), req.host);
                    if (inner != null) {
                        answer(inner).write(ssl.getOutputStream());
                    }
                }
            } else {
                answer(req).write(s.getOutputStream());
            }
        } catch (IOException | GeneralSecurityException e) {
            // the client went away
        }
    }

    private static Res answer(Req req) {
        try {
            return store.handle(req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new Res(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A parsed request: host, path, query and form/multipart fields in params, files by field. */
    static final class Req {
        String method;
        String host;
        String path;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The Cookie header's name=value pairs (quotes of version-1 cookies dropped). */
        Map<String, String> cookies() {
            Map<String, String> map = new HashMap<>();
            String header = headers.get("cookie");
            if (header != null) {
                for (String pair : header.split("[;,]")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim().replace("\"", ""));
                    }
                }
            }
            return map;
        }

        static Req read(InputStream in, String tunnelHost) throws IOException {
            String line = line(in);
            if (line == null || line.isEmpty()) {
                return null;
            }
            String[] parts = line.split(" ");
            Req r = new Req();
            r.method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    r.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
            }
            if ("CONNECT".equals(r.method)) {
                r.host = target.replaceFirst(":\\d+$", "");
                return r;
            }
            if (target.startsWith("http://") || target.startsWith("https://")) {
                URI uri = URI.create(target);
                r.host = uri.getHost();
                target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            } else {
                String host = tunnelHost != null ? tunnelHost : r.headers.getOrDefault("host", "");
                r.host = host.replaceFirst(":\\d+$", "");
            }
            int q = target.indexOf('?');
            r.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) {
                form(target.substring(q + 1), r.params);
            }
            byte[] body = body(in, r.headers);
            String type = r.headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), r.params);
            } else if (type.startsWith("multipart/form-data")) {
                multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
            }
            return r;
        }

        private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int size;
                while ((size = Integer.parseInt(line(in).replaceFirst(";.*", "").trim(), 16)) > 0) {
                    out.write(in.readNBytes(size));
                    line(in);
                }
                for (String t = line(in); t != null && !t.isEmpty(); t = line(in)) {
                    // trailers
                }
                return out.toByteArray();
            }
            String length = headers.get("content-length");
            return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
        }

        private static void form(String text, Map<String, String> into) {
            for (String pair : text.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        /** Parts with a filename go to files, the others to params. */
        private static void multipart(byte[] body, String boundary, Req r) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) {
                    continue;
                }
                String head = part.substring(0, end);
                String name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                String text = part.substring(end + 4);
                byte[] data = (text.endsWith("\r\n") ? text.substring(0, text.length() - 2) : text)
                        .getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) {
                    r.files.put(name, data);
                } else {
                    r.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
        }

        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    out.write(c);
                }
            }
            return c == -1 && out.size() == 0 ? null : out.toString(StandardCharsets.UTF_8);
        }
    }

    /** An answer, sent with Content-Length and Connection: close. */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        final List<String> cookies = new ArrayList<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Res(String type, String text) {
            this(200, type, text.getBytes(StandardCharsets.UTF_8));
        }

        void write(OutputStream out) throws IOException {
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status)
                    .append(status == 200 ? " OK" : status == 404 ? " Not Found" : " Internal Server Error")
                    .append("\r\nContent-Type: ").append(type)
                    .append("\r\nContent-Length: ").append(body.length);
            for (String cookie : cookies) {
                head.append("\r\nSet-Cookie: ").append(cookie);
            }
            head.append("\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        }
    }
}
