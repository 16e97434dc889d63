/*
 * Local replacement for the servers the app talks to, which can't be had here: the app server
 * (https://app-api.example/: protocol pages list, configuration values, feedback, ...), the key server (https://api.<domain>.com/account/acc/as)
 * and the antivirus engine's servers (signature update, cloud scan, log upload, sdk.conf update).
 * It answers from what it is sent and from the data files in stubs/server/data. Runs and tests point the app at it
 * with the setting app.server (a system property read by BaseUrlProvider.serverUrl).
 */
package local.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalServer {
    private final HttpServer server;
    private final File data;
    /** The feedback requests received, as their JSON text */
    public final List<String> feedback = new ArrayList<>();

    public LocalServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ntyyap/agmbrv/protocol/config/getConfig.json", this::protocols);
        server.createContext("/protocol/", exchange -> file(exchange, "protocol/", "text/html; charset=utf-8"));
        server.createContext("/files/", exchange -> file(exchange, "files/", null));
        server.createContext("/ntyyap/agmbrv/configInfo/list.json", this::config);
        server.createContext("/ntyyap/agmbrv/feedback/add.json", this::addFeedback);
        server.createContext("/account/acc/as", this::keys);
        server.createContext("/jzw/search", this::brainTeasers);
        server.createContext("/ntyyap/agmbrv/weather/getWeather.json", this::weather);
        server.createContext("/av/update/", this::avUpdate);
        server.createContext("/av/cloudscan", this::cloudScan);
        server.createContext("/sdk/log", this::logUpload);
        server.createContext("/conf/sdk/update", this::confUpdate);
    }

    // ---- antivirus engine servers (config keys av.updateUrl.*, av.cloudScan.request.url, sdk.logUrl, sdk.updateConfUrl) ----
    /** The log uploads (multipart bodies) and the sdk.conf update requests (JSON text) received */
    public final List<byte[]> logUploads = new ArrayList<>();
    public final List<String> confRequests = new ArrayList<>();

    /**
     * Update conf files and the files they name, from the folder av-update: .../siglib/<installed version>.conf and
     * .../engine/<cpu>/<installed build>.conf name the greatest file of av-update/siglib (or engine) whose name (less
     * its extension) is greater than the installed one, or of all for "total" (is_new=0, with its real MD5 and size), else is_new=1;
     * /av/update/files/<kind>/<name> serves a file, from the Range start it is asked for.
     */
    private void avUpdate(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String name = parts[parts.length - 1];
        if ("files".equals(parts[3])) {
            byte[] bytes = Files.readAllBytes(new File(data, "av-update/" + parts[4] + "/" + name).toPath());
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, bytes.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes, from, bytes.length - from);
            }
            return;
        }
        String kind = parts[parts.length - 2].equals("siglib") ? "siglib" : "engine";
        String installed = name.substring(0, name.length() - ".conf".length());
        File newest = null;
        File[] files = new File(data, "av-update/" + kind).listFiles();
        for (File file : files == null ? new File[0] : files) {
            String version = file.getName().replaceFirst("\\.[^.]*$", "");
            if ((installed.equals("total") || version.compareTo(installed) > 0) && (newest == null || file.getName().compareTo(newest.getName()) > 0)) {
                newest = file;
            }
        }
        StringBuilder conf = new StringBuilder("is_new=" + (newest == null ? 1 : 0) + "\n");
        if (newest != null) {
            String version = newest.getName().replaceFirst("\\.[^.]*$", "");
            byte[] bytes = Files.readAllBytes(newest.toPath());
            String md5;
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                    hex.append(String.format("%02x", b));
                }
                md5 = hex.toString();
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            conf.append("version=").append(kind.equals("engine") ? "1.0.0 (Build " + version + ")" : version).append('\n')
                    .append("real_update_url=").append(url()).append("/av/update/files/").append(kind).append('/')
                    .append(newest.getName()).append('\n')
                    .append("file_size=").append(bytes.length).append('\n')
                    .append("file_md5=").append(md5).append('\n')
                    .append("file_type=full\n");
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        reply(exchange, 200, conf.toString());
    }

    /** The cloud scan key pair, made when a test first asks for the key blob that hands the engine its public half */
    private volatile java.security.KeyPair cloudKeys;

    /** The key blob of the engine's binary cloud request: a byte, an 8-byte key id and the 294-byte X.509 public key */
    public synchronized byte[] cloudKeyBlob() throws java.security.GeneralSecurityException {
        if (cloudKeys == null) {
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            cloudKeys = generator.generateKeyPair();
        }
        return java.nio.ByteBuffer.allocate(303).put(new byte[9]).put(cloudKeys.getPublic().getEncoded()).array();
    }

    /**
     * Cloud scan, gzip JSON or binary (records type|length|data: 1 the gzip JSON in AES/CBC under k and iv, 2 k||iv
     * under the cloud public key, 3 the key id; answered as a record 1 in AES/CBC): each search_info entry gets the
     * verdict cloud-scan.json gives one of its hashes (apk_md5, mf_md5, new_keyhash, sign_block_hash, key_set_hash),
     * else "W" (white) when it sends a hash, "u" without
     */
    private void cloudScan(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        javax.crypto.Cipher aes = null;
        if ("application/octet-stream".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
            try {
                byte[][] records = new byte[4][];
                for (java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(body); in.remaining() > 5; ) {
                    byte type = in.get();
                    in.get(records[type] = new byte[in.getInt()]);
                }
                javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(javax.crypto.Cipher.DECRYPT_MODE, cloudKeys.getPrivate());
                byte[] keyAndIv = rsa.doFinal(records[2]);
                javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(keyAndIv, 0, 16, "AES");
                javax.crypto.spec.IvParameterSpec iv = new javax.crypto.spec.IvParameterSpec(keyAndIv, 16, 16);
                aes = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(javax.crypto.Cipher.DECRYPT_MODE, key, iv);
                body = aes.doFinal(records[1]);
                aes.init(javax.crypto.Cipher.ENCRYPT_MODE, key, iv);
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        JsonObject request = JsonParser.parseString(new String(new java.util.zip.GZIPInputStream(
                new java.io.ByteArrayInputStream(body)).readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject verdicts = readJson("cloud-scan.json").getAsJsonObject();
        JsonObject certHash = new JsonObject();
        for (JsonElement entry : request.getAsJsonArray("search_info")) {
            JsonObject info = entry.getAsJsonObject();
            String verdict = "u";
            for (String key : new String[]{"apk_md5", "mf_md5", "new_keyhash", "sign_block_hash", "key_set_hash"}) {
                if (info.has(key)) {
                    JsonElement known = verdicts.get(info.get(key).getAsString());
                    verdict = known != null ? known.getAsString() : verdict.equals("u") ? "W" : verdict;
                }
            }
            certHash.addProperty(info.get("index").getAsString(), verdict);
        }
        JsonObject result = new JsonObject();
        result.add("cert_hash", certHash);
        JsonObject answerData = new JsonObject();
        answerData.add("result", result);
        JsonObject answer = new JsonObject();
        answer.addProperty("errCode", 10000);
        answer.addProperty("errInfo", "ok");
        answer.add("data", answerData);
        byte[] text = answer.toString().getBytes(StandardCharsets.UTF_8);
        java.io.ByteArrayOutputStream reply = new java.io.ByteArrayOutputStream();
        if (aes != null) {
            try {
                byte[] sealed = aes.doFinal(text);
                reply.write(java.nio.ByteBuffer.allocate(5 + sealed.length).put((byte) 1).putInt(sealed.length).put(sealed).array());
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            try (OutputStream gzip = new java.util.zip.GZIPOutputStream(reply)) {
                gzip.write(text);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(200, reply.size());
        try (OutputStream out = exchange.getResponseBody()) {
            reply.writeTo(out);
        }
    }

    /** Keeps each log upload (the multipart body) */
    private void logUpload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        synchronized (logUploads) {
            logUploads.add(body);
        }
        reply(exchange, 200, "");
    }

    /** Keeps the sdk.conf update request; it has no newer configuration to give (304) */
    private void confUpdate(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (confRequests) {
            confRequests.add(request);
        }
        reply(exchange, 304, "");
    }

    // ---- weather (weather tab) ----
    /**
     * The weather of the city named by the form fields area, else city (weather.json, keyed by name), in the
     * provider's shape it has there; a city it does not know gets code 404.
     */
    private void weather(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8), java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        JsonObject cities = readJson("weather.json").getAsJsonObject();
        JsonElement answer = cities.get(form.getOrDefault("area", ""));
        if (answer == null) {
            answer = cities.get(form.getOrDefault("city", ""));
        }
        reply(exchange, 200, answer == null
                ? envelope(404, "no weather for " + form.get("city"), null)
                : envelope(200, "success", answer));
    }

    /** Starts the server and returns its address, the value for the setting app.server */
    public String start() {
        server.start();
        return url();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The protocol pages, each as the address this server serves it at */
    private void protocols(HttpExchange exchange) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement entry : readJson("protocols.json").getAsJsonArray()) {
            JsonObject protocol = new JsonObject();
            protocol.addProperty("protocolType", entry.getAsJsonObject().get("protocolType").getAsInt());
            protocol.addProperty("protocolUrl", url() + "/protocol/" + entry.getAsJsonObject().get("page").getAsString());
            list.add(protocol);
        }
        reply(exchange, 200, envelope(200, "success", list));
    }

    /**
     * A file of a folder of the data folder (protocol/ for the protocol pages, files/ for the new version's APK), by
     * the name the request ends with, with the content type given, if any
     */
    private void file(HttpExchange exchange, String folder, String type) throws IOException {
        File file = new File(data, folder + new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            reply(exchange, 404, "");
            return;
        }
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The configuration value named by the request's configKey (config.json), its value as JSON text, a downloadUrl that is a path as the address this server serves it at */
    private void config(HttpExchange exchange) throws IOException {
        String key = requestJson(exchange).get("configKey").getAsString();
        JsonElement entry = readJson("config.json").getAsJsonObject().get(key);
        if (entry == null) {
            reply(exchange, 200, envelope(404, "unknown configKey " + key, null));
            return;
        }
        JsonObject value = entry.getAsJsonObject().getAsJsonObject("value");
        if (value.has("downloadUrl") && value.get("downloadUrl").getAsString().startsWith("/")) {
            value.addProperty("downloadUrl", url() + value.get("downloadUrl").getAsString());
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("configValue", value.toString());
        item.put("status", entry.getAsJsonObject().get("status").getAsInt());
        reply(exchange, 200, envelope(200, "success", item));
    }

    /** Keeps the feedback; an empty content is refused */
    private void addFeedback(HttpExchange exchange) throws IOException {
        JsonObject request = requestJson(exchange);
        JsonElement content = request.get("content");
        if (content == null || content.getAsString().trim().isEmpty()) {
            reply(exchange, 200, envelope(400, "content is empty", null));
            return;
        }
        synchronized (feedback) {
            feedback.add(request.toString());
        }
        reply(exchange, 200, envelope(200, "success", "ok"));
    }

    /** The keys of the app named by the request's appSource, as Base64 of a JSON array in "data" */
    private void keys(HttpExchange exchange) throws IOException {
        String appSource = requestJson(exchange).get("appSource").getAsString();
        JsonElement keys = readJson("keys.json").getAsJsonObject().get(appSource);
        if (keys == null) {
            reply(exchange, 404, envelope(404, "unknown appSource " + appSource, null));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("data", Base64.getEncoder().encodeToString(keys.toString().getBytes(StandardCharsets.UTF_8)));
        reply(exchange, 200, answer.toString());
    }

    /**
     * The brain-teaser server (https://api.jisuapi.com/ jzw/search): the page pagenum of pagesize teasers from naozi.json, answered
     * only for an appkey that the key server gives out (an appKey in keys.json)
     */
    private void brainTeasers(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(java.net.URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        boolean known = false;
        for (Map.Entry<String, JsonElement> app : readJson("keys.json").getAsJsonObject().entrySet()) {
            for (JsonElement key : app.getValue().getAsJsonArray()) {
                JsonElement appKey = key.getAsJsonObject().get("appKey");
                known |= appKey != null && appKey.getAsString().equals(query.get("appkey"));
            }
        }
        JsonObject answer = new JsonObject();
        if (!known) {
            answer.addProperty("status", 101);
            answer.addProperty("msg", "APPKEY为空或不存在");
            reply(exchange, 200, answer.toString());
            return;
        }
        JsonArray all = readJson("naozi.json").getAsJsonArray();
        int pageNum = Integer.parseInt(query.getOrDefault("pagenum", "1"));
        int pageSize = Integer.parseInt(query.getOrDefault("pagesize", "10"));
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i >= 0 && i < all.size() && i < pageNum * pageSize; i++) {
            list.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", String.valueOf(all.size()));
        result.addProperty("pagenum", String.valueOf(pageNum));
        result.addProperty("pagesize", String.valueOf(pageSize));
        result.add("list", list);
        answer.addProperty("status", 0);
        answer.addProperty("msg", "ok");
        answer.add("result", result);
        reply(exchange, 200, answer.toString());
    }

    private JsonObject requestJson(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private JsonElement readJson(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static String envelope(int code, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("data", data);
        return new Gson().toJson(body);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        LocalServer server = new LocalServer(new File(args.length > 1 ? args[1] : "stubs/server/data"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("app.server=" + server.start());
    }
}
