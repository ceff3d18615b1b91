package webservice;

import android.support.v4.media.session.j_2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import app.stream.util.StreamHelper;
import tw.com.privaza.chineseradio.RadioApplication;

/**
 * Stand-in for the app's web service, the server at R.string.radioserviceServer: HTTPS on the host
 * and port of the base URL it is given, with a self-signed certificate of its own
 * (data/webservice.p12; data/truststore.p12 holds the certificate for the client side). It serves
 * the paths the app requests, in the formats its parsers read, from the data in data/ (channels,
 * programmes, versions, messages, about pages), plus the broadcaster pages, cookie and redirect
 * answers its stream variants fetch and a silent MP3 stream, sent as live (at its rate after a burst). It reads the app's encrypted fields
 * and answers encrypted where the app decrypts, with the app's own cipher (j_2) and key path
 * (StreamHelper.loadCipherKeys). Every request is kept in {@link #received}.
 */
public final class WebService {

    /** Each request: "path" and its form and query fields, the encrypted ones decrypted. */
    public static final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    private static final String PASSWORD = "webservice";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String[] ENCRYPTED = {"channelPostData", "favoritePostData", "stations", "urlEncode"};
    private static final String[] STATION_FIELDS = {"countryCode", "categoryName", "channelID", "channelName",
            "channelMMS", "channelType", "channelState", "hasProgram"};
    private static final String[] FAVORITE_FIELDS = {"countryCode", "categoryName", "channelID", "channelName",
            "channelMMS", "channelType", "hasProgram"};
    private static final long TOKEN_WINDOW_MS = 10 * 60 * 1000L;
    private static final Pattern CRHK_URL = Pattern.compile("/crhk/([A-Za-z0-9]+)");
    /** MPEG-1 Layer III frame at 48 kHz, 64 kbit/s, mono: 192 bytes, 24 ms. */
    private static final int FRAME_LENGTH = 192;
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x54, (byte) 0xC0};
    /** A live stream's first bytes, sent at once as a streaming server's burst on connect (64 KB, as Icecast's). */
    private static final int LIVE_BURST = 64 * 1024;
    /** The live stream's rate, 64 kbit/s. */
    private static final int LIVE_BYTES_PER_SECOND = FRAME_LENGTH * 1000 / 24;

    private static HttpsServer server;
    private static ExecutorService executor;
    private static String base;
    private static String basePath;
    private static JsonArray channels;
    private static JsonObject service;
    private static byte[] streamMp3;
    private static byte[] voiceMp3;

    private WebService() {
    }

    /**
     * Starts the service at the host and port of baseUrl (the app's R.string.radioserviceServer,
     * ending in '/'). Does nothing when it is already running.
     */
    public static synchronized void start(String baseUrl) throws IOException, GeneralSecurityException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(baseUrl);
        base = baseUrl;
        basePath = uri.getPath().isEmpty() ? "/" : uri.getPath();
        String encodedBase = URLEncoder.encode(baseUrl, "UTF-8");
        channels = JsonParser.parseString(data("channels.json").replace("{base}", baseUrl)
                .replace("{baseEncoded}", encodedBase)).getAsJsonArray();
        service = JsonParser.parseString(data("service.json")).getAsJsonObject();
        streamMp3 = silentMp3(30);
        voiceMp3 = silentMp3(3);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = WebService.class.getResourceAsStream("webservice.p12")) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        initJdkTls(sslContext);

        int port = uri.getPort() == -1 ? 443 : uri.getPort();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(uri.getHost()), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
            @Override
            public void configure(HttpsParameters parameters) {
                // TLS 1.2, so that the client's trust manager (the app's CertificateChecker) is
                // given the key exchange ("ECDHE_RSA") as its auth type.
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                ssl.setProtocols(new String[]{"TLSv1.2"});
                parameters.setSSLParameters(ssl);
            }
        });
        https.createContext(basePath, WebService::handle);
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "webservice");
            thread.setDaemon(true);
            return thread;
        });
        https.setExecutor(executor);
        // Started from a daemon thread, so that the server's dispatcher thread is a daemon too and
        // does not keep the JVM alive.
        Thread starter = new Thread(https::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = https;
    }

    /**
     * Robolectric puts Conscrypt first among the JVM's security providers. The JDK's TLS engine
     * sets up its key-exchange groups once per JVM from the first provider of EC parameters, and
     * Conscrypt's refuses some of them, which leaves the engine unusable. So the first engine is
     * made with Conscrypt set aside, and Conscrypt is put back where it was.
     */
    private static void initJdkTls(SSLContext sslContext) {
        Provider[] providers = Security.getProviders();
        for (int position = 0; position < providers.length; position++) {
            if (providers[position].getName().equals("Conscrypt")) {
                Security.removeProvider("Conscrypt");
                try {
                    sslContext.createSSLEngine();
                } finally {
                    Security.insertProviderAt(providers[position], position + 1);
                }
                return;
            }
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(basePath.length());
            Map<String, String> form = new LinkedHashMap<>();
            readForm(exchange.getRequestURI().getRawQuery(), form);
            readForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), form);
            Map<String, String> request = new LinkedHashMap<>();
            request.put("path", path);
            request.putAll(form);
            received.add(request);

            if (path.startsWith("api/")) {
                String time = decrypt(form.get("azureToken"));
                if (time != null) {
                    request.put("azureToken", time);
                }
                if (!tokenValid(time)) {
                    send(exchange, 200, TEXT, "token invalid");
                    return;
                }
                for (String name : ENCRYPTED) {
                    if (form.containsKey(name)) {
                        String plain = decrypt(form.get(name));
                        if (plain == null) {
                            send(exchange, 200, TEXT, "data invalid");
                            return;
                        }
                        form.put(name, plain);
                        request.put(name, plain);
                    }
                }
            }

            switch (path) {
                case "api/LastUpdateV2":
                    send(exchange, 200, JSON, lastUpdate(form, true).toString());
                    return;
                case "api/SyncLastUpdate":
                    send(exchange, 200, JSON, lastUpdate(form, false).toString());
                    return;
                case "api/SyncFavoriteStationV2": {
                    JsonObject reply = new JsonObject();
                    JsonArray ids = JsonParser.parseString(form.get("favoritePostData")).getAsJsonObject()
                            .getAsJsonArray("stations");
                    reply.add("favorites", favorites(ids));
                    reply.addProperty("favoriteLastUpdate", text(service, "favoriteLastUpdate"));
                    send(exchange, 200, JSON, reply.toString());
                    return;
                }
                case "api/UpdateAlarmFavoriteChannelV2": {
                    JsonArray ids = new JsonArray();
                    for (JsonElement channel : JsonParser.parseString(form.get("stations")).getAsJsonArray()) {
                        ids.add(channel.getAsJsonObject().get("channelID"));
                    }
                    send(exchange, 200, JSON, favorites(ids).toString());
                    return;
                }
                case "api/ToClientMessage":
                    send(exchange, 200, JSON, clientMessages(form));
                    return;
                case "api/ChannelVerCheckV2":
                case "api/SyncProgramVersionV2": {
                    JsonObject version = service.getAsJsonObject("version").deepCopy();
                    version.addProperty("countryCode", form.get("countryCode"));
                    send(exchange, 200, JSON, version.toString());
                    return;
                }
                case "api/RequestProgram":
                    send(exchange, 200, TEXT, program(form.get("channelID")));
                    return;
                case "api/RequestUrl":
                    // A request without a channel is refused, as a web API refuses a missing field.
                    if (form.get("channelID") == null || form.get("channelID").isEmpty()) {
                        send(exchange, 400, TEXT, "Bad Request");
                        return;
                    }
                    send(exchange, 200, TEXT, encrypt(streamInfo(form.get("channelID"))));
                    return;
                case "api/DecodeCRHKUrl": {
                    Matcher matcher = CRHK_URL.matcher(form.get("urlEncode"));
                    String streamUrl = matcher.find() ? base + "stream/" + matcher.group(1) + ".mp3"
                            : base + "Voice/not_available.mp3";
                    send(exchange, 200, TEXT, encrypt(streamUrl));
                    return;
                }
                case "ChannelSuggestionInsert.aspx":
                    send(exchange, 200, TEXT, "UpdateSuccess");
                    return;
                case "About.aspx":
                case "AboutCN.aspx":
                case "AboutTW.aspx":
                    send(exchange, 200, HTML, text(service.getAsJsonObject("about"), path));
                    return;
                default:
                    break;
            }

            String[] parts = path.split("/", 2);
            String id = parts.length > 1 ? parts[1] : "";
            JsonObject channel = channel(id);
            switch (parts[0]) {
                case "stream":
                    sendLive(exchange, streamMp3);
                    return;
                case "Voice":
                    sendAudio(exchange, voiceMp3);
                    return;
                case "page":
                    if (channel != null && channel.has("page")) {
                        int status = channel.has("pageStatus") ? channel.get("pageStatus").getAsInt() : 200;
                        send(exchange, status, HTML, text(channel, "page"));
                        return;
                    }
                    break;
                case "redirect":
                    exchange.getResponseHeaders().add("Location", base + "cookie/" + id);
                    send(exchange, 302, TEXT, "");
                    return;
                case "cookie":
                    for (String name : new String[]{"StandInA", "StandInB", "StandInC"}) {
                        exchange.getResponseHeaders().add("Set-Cookie", name + "=" + id + "-" + name + "; Path=/");
                    }
                    send(exchange, 200, TEXT, base + "crhk/" + id);
                    return;
                default:
                    break;
            }
            send(exchange, 404, TEXT, "Not Found");
        } catch (Exception e) {
            send(exchange, 500, TEXT, e.toString());
        }
    }

    /**
     * The CheckLast reply. The full one (LastUpdateV2) lists every live station of the selected
     * country, the favourites sent and the channels with programmes. The sync one (SyncLastUpdate)
     * lists the stations, withdrawn ones too, only when the client's lastUpdate differs from the
     * data's, and the favourites likewise.
     */
    private static JsonObject lastUpdate(Map<String, String> form, boolean full) {
        JsonObject channelPost = JsonParser.parseString(form.get("channelPostData")).getAsJsonObject();
        JsonObject favoritePost = JsonParser.parseString(form.get("favoritePostData")).getAsJsonObject();
        String country = text(channelPost, "selectCountry").split(",")[0];
        JsonObject reply = new JsonObject();
        if (full || !text(service, "stationLastUpdate").equals(text(channelPost, "lastUpdate"))) {
            JsonArray stations = new JsonArray();
            JsonArray programs = new JsonArray();
            for (JsonElement element : channels) {
                JsonObject channel = element.getAsJsonObject();
                boolean live = channel.get("channelState").getAsInt() == 1;
                if ((!country.isEmpty() && !country.equals(text(channel, "countryCode"))) || (full && !live)) {
                    continue;
                }
                stations.add(copy(channel, STATION_FIELDS));
                if (live && !"None".equalsIgnoreCase(text(channel, "hasProgram"))) {
                    programs.add(text(channel, "channelID"));
                }
            }
            reply.add("stations", stations);
            reply.addProperty("stationLastUpdate", text(service, "stationLastUpdate"));
            if (full) {
                reply.add("programs", programs);
            }
        }
        if (full || !text(service, "favoriteLastUpdate").equals(text(favoritePost, "lastUpdate"))) {
            reply.add("favorites", favorites(favoritePost.getAsJsonArray("stations")));
            reply.addProperty("favoriteLastUpdate", text(service, "favoriteLastUpdate"));
        }
        return reply;
    }

    /** FavoriteChannel records for the ids; unknown or withdrawn ones are named "(F)" to be removed. */
    private static JsonArray favorites(JsonArray ids) {
        JsonArray favorites = new JsonArray();
        if (ids == null) {
            return favorites;
        }
        for (JsonElement id : ids) {
            JsonObject channel = channel(id.getAsString());
            JsonObject favorite;
            if (channel == null) {
                favorite = new JsonObject();
                favorite.addProperty("channelID", id.getAsString());
                favorite.addProperty("channelName", id.getAsString() + "(F)");
                favorite.addProperty("hasProgram", "None");
            } else {
                favorite = copy(channel, FAVORITE_FIELDS);
                if (channel.get("channelState").getAsInt() != 1) {
                    favorite.addProperty("channelName", text(channel, "channelName") + "(F)");
                }
            }
            favorite.addProperty("LST_Update", text(service, "favoriteLastUpdate"));
            favorites.add(favorite);
        }
        return favorites;
    }

    /** The messages of the country newer than messageId, newest first, or "NoClientMessage". */
    private static String clientMessages(Map<String, String> form) {
        int lastId = Integer.parseInt(form.get("messageId"));
        List<JsonObject> newer = new ArrayList<>();
        for (JsonElement element : service.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (text(message, "CountryCode").equals(form.get("countryCode")) && message.get("SERIAL").getAsInt() > lastId) {
                newer.add(message);
            }
        }
        if (newer.isEmpty()) {
            return "NoClientMessage";
        }
        newer.sort((a, b) -> b.get("SERIAL").getAsInt() - a.get("SERIAL").getAsInt());
        JsonArray reply = new JsonArray();
        newer.forEach(reply::add);
        return reply.toString();
    }

    /** The channel's programme as "title<br/>start~end", or "Fail". */
    private static String program(String channelId) {
        JsonObject channel = channel(channelId);
        if (channel == null || !channel.has("stream") || !channel.getAsJsonObject("stream").has("program")) {
            return "Fail";
        }
        JsonArray program = channel.getAsJsonObject("stream").getAsJsonArray("program");
        return program.get(0).getAsString() + "<br/>" + program.get(1).getAsString() + "~" + program.get(2).getAsString();
    }

    /** The ClientStreamInfoTemp JSON of the channel; an unknown one gets the not-available clip. */
    private static String streamInfo(String channelId) {
        JsonObject channel = channel(channelId);
        if (channel != null && channel.has("stream")) {
            return channel.getAsJsonObject("stream").toString();
        }
        JsonObject info = new JsonObject();
        info.addProperty("currentPlayMMS", base + "Voice/not_available.mp3");
        info.addProperty("mmsType", 4);
        info.addProperty("requestIsClient", "N");
        return info.toString();
    }

    private static JsonObject channel(String channelId) {
        for (JsonElement element : channels) {
            if (text(element.getAsJsonObject(), "channelID").equals(channelId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject copy(JsonObject from, String[] names) {
        JsonObject to = new JsonObject();
        for (String name : names) {
            if (from.has(name)) {
                to.add(name, from.get(name));
            }
        }
        return to;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The day's key and iv, through the app's own key path (EncryToken and the key resources). */
    private static String[] keys() {
        return StreamHelper.loadCipherKeys(RadioApplication.getInstance(), new j_2(26));
    }

    /** Reverses StreamHelper.encryptQuery; null when the value does not decrypt to some text. */
    private static String decrypt(String value) {
        try {
            String[] key = keys();
            // A '+' of Base64 sent without URL encoding arrives as a space.
            String word = new String(Base64.getDecoder().decode(value.replace(' ', '+')), StandardCharsets.UTF_8);
            String plain = new j_2(26).l(word, key[0], key[1]);
            return plain.isEmpty() ? null : plain;
        } catch (Exception e) {
            return null;
        }
    }

    /** The form StreamHelper.parseStreamInfo and decodeAndStoreUrl read: Base64 of the cipher text. */
    private static String encrypt(String plain) throws GeneralSecurityException {
        String[] key = keys();
        String word = new j_2(26).n(plain, key[0], key[1]);
        return Base64.getEncoder().encodeToString(word.getBytes(StandardCharsets.UTF_8));
    }

    /** The decrypted token of StreamHelper.buildAzureToken: the UTC time "yyyy-MM-dd HH:mm", near now. */
    private static boolean tokenValid(String time) {
        if (time == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return Math.abs(System.currentTimeMillis() - format.parse(time).getTime()) <= TOKEN_WINDOW_MS;
        } catch (ParseException e) {
            return false;
        }
    }

    private static void readForm(String text, Map<String, String> form) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        sendBytes(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends the MP3, or the part a "Range: bytes=start-[end]" header asks for. */
    private static void sendAudio(HttpExchange exchange, byte[] mp3) throws IOException {
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (matcher == null || !matcher.matches() || Integer.parseInt(matcher.group(1)) >= mp3.length) {
            sendBytes(exchange, 200, "audio/mpeg", mp3);
            return;
        }
        int start = Integer.parseInt(matcher.group(1));
        int end = matcher.group(2).isEmpty() ? mp3.length - 1 : Math.min(Integer.parseInt(matcher.group(2)), mp3.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + mp3.length);
        byte[] part = new byte[end - start + 1];
        System.arraycopy(mp3, start, part, 0, part.length);
        sendBytes(exchange, 206, "audio/mpeg", part);
    }

    /**
     * Sends the MP3 as a live stream: no length, the burst at once, then the rest at the stream's
     * rate, as a radio station's server delivers it while it is played. Ends quietly when the
     * listener leaves.
     */
    private static void sendLive(HttpExchange exchange, byte[] mp3) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, 0);
        long start = System.currentTimeMillis();
        try (OutputStream out = exchange.getResponseBody()) {
            for (int sent = 0; sent < mp3.length; ) {
                int due = (int) Math.min(mp3.length, LIVE_BURST + (System.currentTimeMillis() - start) * LIVE_BYTES_PER_SECOND / 1000);
                out.write(mp3, sent, due - sent);
                out.flush();
                sent = due;
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the listener has left
        }
    }

    /** MPEG-1 Layer III frames of silence (all-zero side info and main data) for the given seconds. */
    private static byte[] silentMp3(int seconds) {
        int frames = seconds * 1000 / 24;
        byte[] mp3 = new byte[frames * FRAME_LENGTH];
        for (int frame = 0; frame < frames; frame++) {
            System.arraycopy(FRAME_HEADER, 0, mp3, frame * FRAME_LENGTH, FRAME_HEADER.length);
        }
        return mp3;
    }

    private static String data(String name) throws IOException {
        try (InputStream in = WebService.class.getResourceAsStream(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }
}
