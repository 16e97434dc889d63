/*
 * Local replacement for the servers the app talks to, which can't be had here: the app server
 * (https://app-api.example/: protocol pages list, configuration values, feedback, ...) and the key server (https://api.<domain>.com/account/acc/as).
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
        server.createContext("/protocol/", this::page);
        server.createContext("/ntyyap/agmbrv/configInfo/list.json", this::config);
        server.createContext("/ntyyap/agmbrv/feedback/add.json", this::addFeedback);
        server.createContext("/account/acc/as", this::keys);
        server.createContext("/jzw/search", this::brainTeasers);
        server.createContext("/ntyyap/agmbrv/weather/getWeather.json", this::weather);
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

    private void page(HttpExchange exchange) throws IOException {
        File file = new File(data, "protocol/" + new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            reply(exchange, 404, "");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        reply(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** The configuration value named by the request's configKey (config.json), its value as JSON text */
    private void config(HttpExchange exchange) throws IOException {
        String key = requestJson(exchange).get("configKey").getAsString();
        JsonElement entry = readJson("config.json").getAsJsonObject().get(key);
        if (entry == null) {
            reply(exchange, 200, envelope(404, "unknown configKey " + key, null));
            return;
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("configValue", entry.getAsJsonObject().get("value").toString());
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
