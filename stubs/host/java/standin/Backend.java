// Stand-in for the app's backend (app.example, collect.example): a local HTTPS server answering in ResultBean's envelope, logging each request.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * start() runs the server on a free loopback port with a certificate for both hosts made at run
 * time (keytool), and hands OkHttpUtils a client that resolves the two hosts to loopback, sends
 * their requests to that port and trusts only that certificate. The run registers the data the
 * answers are computed from (traces, orders, files); every request lands in received.
 */
public final class Backend {
    public static final List<String> HOSTS = Arrays.asList("app.example", "collect.example");
    public static final String OK = "1000000";
    public static final String NO_TRACE = "1000045";
    public static final String REFUSED = "1000001";

    /** One request as the server got it: multipart fields and file parts are split out. */
    public static final class Received {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Integer> files = new LinkedHashMap<>();
        public String body;

        @Override
        public String toString() {
            return method + " " + host + path + " " + params + (files.isEmpty() ? "" : " files " + files)
                    + (body.isEmpty() || !files.isEmpty() ? "" : " " + body);
        }
    }

    /** A trace code beforeSign knows: the house it belongs to and, if set, its expiry notice. */
    public static final class Trace {
        public final String houseId;
        public final String expireMsg;

        public Trace(String houseId, String expireMsg) {
            this.houseId = houseId;
            this.expireMsg = expireMsg;
        }
    }

    public static final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    public static final Map<String, Trace> traces = new ConcurrentHashMap<>();
    public static final Set<String> orders = ConcurrentHashMap.newKeySet();
    /** Files served as they are, by host and path (the app update's download). */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private static HttpsServer server;
    private static OkHttpClient client;

    private Backend() {
    }

    /** Starts the server once, points OkHttpUtils at it and returns the client it uses. */
    public static synchronized OkHttpClient start() throws Exception {
        if (server == null) {
            char[] pass = "standin".toCharArray();
            File store = File.createTempFile("backend", ".p12");
            store.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "backend", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=app.example",
                    "-ext", "SAN=dns:app.example,dns:collect.example", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
                    .redirectErrorStream(true).start();
            String out = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool: " + out);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, pass);
            }
            store.delete();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, pass);
            SSLContext serverContext = SSLContext.getInstance("TLS");
            serverContext.init(kmf.getKeyManagers(), null, null);

            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("backend", keyStore.getCertificate("backend"));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            X509TrustManager trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            SSLContext clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, new X509TrustManager[]{trustManager}, null);

            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
            https.createContext("/", Backend::handle);
            https.start();
            server = https;
            final int port = https.getAddress().getPort();
            client = new OkHttpClient.Builder()
                    .dns(hostname -> {
                        if (HOSTS.contains(hostname)) {
                            return Collections.singletonList(InetAddress.getLoopbackAddress());
                        }
                        throw new java.net.UnknownHostException(hostname + " is not served here");
                    })
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        HttpUrl url = request.url();
                        if (HOSTS.contains(url.host())) {
                            request = request.newBuilder().url(url.newBuilder().port(port).build()).build();
                        }
                        return chain.proceed(request);
                    })
                    .sslSocketFactory(clientContext.getSocketFactory(), trustManager)
                    .build();
        }
        OkHttpUtils.initClient(client);
        return client;
    }

    /** Stops the server (the start calls it before it exits). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Forgets the requests and the registered data. */
    public static void reset() {
        received.clear();
        traces.clear();
        orders.clear();
        files.clear();
    }

    /** The requests received so far for the path. */
    public static List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    private static void handle(HttpExchange exchange) {
        try {
            Received r = new Received();
            r.method = exchange.getRequestMethod();
            String host = exchange.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
            r.path = exchange.getRequestURI().getPath();
            readForm(exchange.getRequestURI().getRawQuery(), r.params);
            byte[] bytes = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            r.body = new String(bytes, StandardCharsets.UTF_8);
            if (type != null && type.startsWith("multipart/form-data")) {
                readMultipart(bytes, type.substring(type.indexOf("boundary=") + 9), r);
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                readForm(r.body, r.params);
            }
            received.add(r);
            byte[] file = files.get(r.host + r.path);
            JsonObject answer = file == null ? answer(r) : null;
            byte[] out = file != null ? file : (answer == null ? "not found" : answer.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", file != null ? "application/octet-stream" : answer == null ? "text/plain" : "application/json;charset=utf-8");
            exchange.sendResponseHeaders(file == null && answer == null ? 404 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** The envelope for the request, or null (404) for a path or host the backend has not. */
    private static JsonObject answer(Received r) {
        String key = r.host + r.path;
        if ("app.example/api/cutMeatSign/v1.0/beforeSign".equals(key)) {
            String traceCode = r.params.get("traceCode");
            Trace trace = traceCode == null ? null : traces.get(traceCode);
            if (trace == null) {
                return envelope(NO_TRACE, "溯源码不存在", null);
            }
            if (trace.houseId != null && !trace.houseId.equals(r.params.get("houseId"))) {
                return envelope(REFUSED, "该溯源码不属于本门店", null);
            }
            JsonObject result = new JsonObject();
            result.addProperty("traceCode", traceCode);
            result.addProperty("signType", 1);
            result.addProperty("hasExpire", trace.expireMsg == null ? 0 : 1);
            result.addProperty("expireMsg", trace.expireMsg);
            return envelope(OK, "成功", result);
        }
        if ("app.example/api/electronicScale/getOrderInfoForCode".equals(key)) {
            JsonElement body = parse(r.body);
            String orderNo = body != null && body.isJsonObject() && body.getAsJsonObject().has("orderNo")
                    ? body.getAsJsonObject().get("orderNo").getAsString() : null;
            if (orderNo == null || !orders.contains(orderNo)) {
                return envelope(REFUSED, "订单不存在", null);
            }
            JsonObject result = new JsonObject();
            result.addProperty("orderNo", orderNo);
            return envelope(OK, "成功", result);
        }
        if ("collect.example/scan/v1.0/batchSaveScanCollect".equals(key)) {
            JsonElement body = parse(r.body);
            if (body == null || !body.isJsonObject()) {
                return envelope(REFUSED, "参数错误", null);
            }
            return envelope(OK, "成功", new com.google.gson.JsonPrimitive(true));
        }
        if ("app.example/api/apparatus/v1.0/batchUploadNoType".equals(key)) {
            // Each path of imgPathNames must end in the name of one uploaded file, and the other way round.
            String names = r.params.get("imgPathNames");
            List<String> paths = names == null || names.isEmpty() ? new ArrayList<String>() : Arrays.asList(names.split(","));
            boolean match = paths.size() == r.files.size();
            for (String path : paths) {
                match &= r.files.containsKey(path.substring(path.lastIndexOf('/') + 1));
            }
            if (!match) {
                return envelope(REFUSED, "图片与路径不符", null);
            }
            return envelope(OK, "成功", new com.google.gson.JsonPrimitive(true));
        }
        return null;
    }

    private static JsonObject envelope(String code, String msg, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("respCode", code);
        o.addProperty("respMsg", msg);
        o.add("result", result);
        return o;
    }

    private static JsonElement parse(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static void readForm(String form, Map<String, String> into) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body: fields into params, files (name -> byte count) into files. */
    private static void readMultipart(byte[] bytes, String boundary, Received r) {
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                r.files.put(new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), content.length());
            } else if (name.find()) {
                r.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
