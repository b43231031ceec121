// Stand-in for the Gemini (generateContent) and OpenAI (chat completions, speech) servers,
// for tests and the demo run. Every answer is computed from the request; nothing is canned.
// Only the JDK and org.json are used; it binds to 127.0.0.1 only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    private static final Pattern GEMINI_PATH = Pattern.compile("^/v1(beta)?/models/([^/:]+):generateContent$");
    private static final int SAMPLE_RATE = 16000;
    private static final int MS_PER_CHAR = 60;
    private static final int MAX_SPEECH_CHARS = 4096;

    private final HttpServer Server;
    private final ExecutorService Pool;
    private final Set<String> GeminiKeys;
    private final Set<String> OpenAIKeys;
    private final int RequestsPerKey;
    private final Map<String, Integer> UsedPerKey = new HashMap<>();
    private final AtomicInteger RequestCount = new AtomicInteger();
    private final AtomicLong CompletionCounter = new AtomicLong();

    private StandInServer(HttpServer server, List<String> geminiKeys, List<String> openAIKeys, int requestsPerKey) {
        Server = server;
        GeminiKeys = new LinkedHashSet<>(geminiKeys);
        OpenAIKeys = new LinkedHashSet<>(openAIKeys);
        RequestsPerKey = requestsPerKey;
        Pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
    }

    public static StandInServer start(int port, List<String> geminiKeys, List<String> openAIKeys, int requestsPerKey) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer s = new StandInServer(http, geminiKeys, openAIKeys, requestsPerKey);
        http.createContext("/", s::handle);
        http.setExecutor(s.Pool);
        http.start();
        return s;
    }

    public String getBaseURL() {
        return "http://127.0.0.1:" + Server.getAddress().getPort();
    }

    public void stop() {
        Server.stop(0);
        Pool.shutdownNow();
    }

    public int getRequestCount() {
        return RequestCount.get();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            Matcher m = GEMINI_PATH.matcher(path);
            // The model id captured from the path is never checked, so any model name gets an
            // answer here, while the real Gemini service answers NOT_FOUND for an unknown model.
            if (post && m.matches()) {
                gemini(ex);
            } else if (post && path.equals("/v1/chat/completions")) {
                openAIChat(ex);
            } else if (post && path.equals("/v1/audio/speech")) {
                openAISpeech(ex);
            } else {
                JSONObject err = new JSONObject().put("code", 404)
                        .put("message", "No route for " + ex.getRequestMethod() + " " + path)
                        .put("status", "NOT_FOUND");
                sendJson(ex, 404, new JSONObject().put("error", err));
            }
        } catch (Throwable t) {
            try {
                JSONObject err = new JSONObject().put("code", 500).put("message", "Stand-in failure: " + t).put("status", "INTERNAL");
                sendJson(ex, 500, new JSONObject().put("error", err));
            } catch (Throwable ignored) {
                // headers may already be sent; nothing more to do
            }
        } finally {
            ex.close();
        }
    }

    // ---- Gemini ----

    private void gemini(HttpExchange ex) throws IOException, JSONException {
        String key = queryParam(ex.getRequestURI().getRawQuery(), "key");
        if (key == null) {
            key = ex.getRequestHeaders().getFirst("x-goog-api-key");
        }
        String body = readBody(ex);
        if (key == null || !GeminiKeys.contains(key)) {
            JSONObject detail = new JSONObject().put("@type", "type.googleapis.com/google.rpc.ErrorInfo")
                    .put("reason", "API_KEY_INVALID").put("domain", "googleapis.com");
            JSONObject err = geminiError(400, "API key not valid. Please pass a valid API key.", "INVALID_ARGUMENT");
            err.getJSONObject("error").put("details", new JSONArray().put(detail));
            sendJson(ex, 400, err);
            return;
        }
        List<String[]> msgs = new ArrayList<>(); // {role, text}
        int n = 0;
        String problem = null;
        try {
            JSONObject req = new JSONObject(body);
            JSONArray contents = req.optJSONArray("contents");
            if (contents == null || contents.length() == 0) {
                problem = "* GenerateContentRequest.contents: contents is not specified";
            } else {
                n = contents.length();
                JSONObject sys = req.optJSONObject("systemInstruction");
                String sysText = sys == null ? null : partsText(sys.optJSONArray("parts"));
                for (int i = 0; i < contents.length(); i++) {
                    JSONObject c = contents.getJSONObject(i);
                    msgs.add(new String[] {c.optString("role", "user"), partsText(c.optJSONArray("parts"))});
                }
                if (sysText != null) {
                    msgs.add(0, new String[] {"system", sysText}); // counted for tokens, not in n
                }
            }
        } catch (JSONException e) {
            problem = "Invalid JSON payload received. " + e.getMessage();
        }
        if (!takeQuota(key, problem == null)) {
            sendJson(ex, 429, geminiError(429, "Resource has been exhausted (e.g. check quota).", "RESOURCE_EXHAUSTED"));
            return;
        }
        if (problem != null) {
            sendJson(ex, 400, geminiError(400, problem, "INVALID_ARGUMENT"));
            return;
        }
        // The reply only echoes the last user message (or the start of the last message when no
        // user turn exists), and token counts are whitespace word counts, whereas the real service
        // generates model text and counts tokens with its own tokenizer.
        String reply = makeReply(msgs, n);
        int p = promptTokens(msgs);
        int c = words(reply);
        JSONObject content = new JSONObject().put("role", "model")
                .put("parts", new JSONArray().put(new JSONObject().put("text", reply)));
        JSONObject cand = new JSONObject().put("content", content).put("finishReason", "STOP").put("index", 0);
        JSONObject usage = new JSONObject().put("promptTokenCount", p).put("candidatesTokenCount", c).put("totalTokenCount", p + c);
        sendJson(ex, 200, new JSONObject().put("candidates", new JSONArray().put(cand)).put("usageMetadata", usage));
    }

    private static JSONObject geminiError(int code, String message, String status) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message).put("status", status));
    }

    private static String partsText(JSONArray parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; parts != null && i < parts.length(); i++) {
            JSONObject part = parts.optJSONObject(i);
            if (part != null && part.has("text")) {
                sb.append(sb.length() > 0 ? "\n" : "").append(part.optString("text"));
            }
        }
        return sb.toString();
    }

    // ---- OpenAI ----

    /** Returns the key if it is known, else sends the 401 answer and returns null. */
    private String openAIKey(HttpExchange ex) throws IOException, JSONException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String key = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "";
        if (OpenAIKeys.contains(key)) {
            return key;
        }
        sendJson(ex, 401, openAIError("Incorrect API key provided: " + key.substring(0, Math.min(4, key.length()))
                + "****. You can find your API key at https://platform.openai.com/account/api-keys.",
                "invalid_request_error", "invalid_api_key"));
        return null;
    }

    private static JSONObject openAIError(String message, String type, String code) throws JSONException {
        JSONObject err = new JSONObject().put("message", message).put("type", type).put("param", JSONObject.NULL)
                .put("code", code == null ? JSONObject.NULL : code);
        return new JSONObject().put("error", err);
    }

    private void openAIChat(HttpExchange ex) throws IOException, JSONException {
        String body = readBody(ex);
        String key = openAIKey(ex);
        if (key == null) {
            return;
        }
        List<String[]> msgs = new ArrayList<>();
        String model = null;
        String problem = null;
        try {
            JSONObject req = new JSONObject(body);
            model = req.optString("model", "");
            JSONArray messages = req.optJSONArray("messages");
            // Any non-empty model name is accepted, unlike the real OpenAI endpoint, which answers
            // with a model_not_found error for a model it does not know.
            if (model.isEmpty()) {
                problem = "you must provide a model parameter";
            } else if (messages == null || messages.length() == 0) {
                problem = "'messages' is a required property and must be a non-empty array";
            } else {
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject msg = messages.getJSONObject(i);
                    Object content = msg.opt("content");
                    String text = content instanceof JSONArray ? partsText((JSONArray) content)
                            : content == null || content == JSONObject.NULL ? "" : content.toString();
                    msgs.add(new String[] {msg.optString("role", "user"), text});
                }
            }
        } catch (JSONException e) {
            problem = "We could not parse the JSON body of your request. " + e.getMessage();
        }
        if (!takeQuota(key, problem == null)) {
            sendJson(ex, 429, openAIError("You exceeded your current quota, please check your plan and billing details.",
                    "insufficient_quota", "insufficient_quota"));
            return;
        }
        if (problem != null) {
            sendJson(ex, 400, openAIError(problem, "invalid_request_error", null));
            return;
        }
        // As on the Gemini route, the answer echoes the last user message and usage counts words,
        // not tokens from a tokenizer, so replies and usage never match what the real chat
        // endpoint returns.
        String reply = makeReply(msgs, msgs.size());
        int p = promptTokens(msgs);
        int c = words(reply);
        JSONObject choice = new JSONObject().put("index", 0)
                .put("message", new JSONObject().put("role", "assistant").put("content", reply))
                .put("finish_reason", "stop");
        JSONObject usage = new JSONObject().put("prompt_tokens", p).put("completion_tokens", c).put("total_tokens", p + c);
        sendJson(ex, 200, new JSONObject().put("id", "chatcmpl-" + CompletionCounter.incrementAndGet())
                .put("object", "chat.completion").put("created", System.currentTimeMillis() / 1000)
                .put("model", model).put("choices", new JSONArray().put(choice)).put("usage", usage));
    }

    private void openAISpeech(HttpExchange ex) throws IOException, JSONException {
        String body = readBody(ex);
        if (openAIKey(ex) == null) {
            return;
        }
        String input;
        String voice;
        double speed;
        try {
            JSONObject req = new JSONObject(body);
            input = req.optString("input", "");
            voice = req.optString("voice", "alloy");
            speed = req.optDouble("speed", 1.0);
        } catch (JSONException e) {
            sendJson(ex, 400, openAIError("We could not parse the JSON body of your request. " + e.getMessage(),
                    "invalid_request_error", null));
            return;
        }
        // Only input length and speed are checked; the model and response_format fields are
        // ignored here, while the real speech endpoint requires a model and honours the requested
        // format.
        String problem = input.isEmpty() ? "'input' is a required property and must not be empty"
                : input.length() > MAX_SPEECH_CHARS ? "'input' must be at most " + MAX_SPEECH_CHARS + " characters"
                : !(speed >= 0.25 && speed <= 4.0) ? "'speed' must be between 0.25 and 4.0" : null;
        if (problem != null) {
            sendJson(ex, 400, openAIError(problem, "invalid_request_error", null));
            return;
        }
        // The body is always a WAV tone lasting 60 ms per character divided by speed, not
        // synthesized speech, and the real endpoint returns mp3 unless another format is asked
        // for.
        send(ex, 200, "audio/wav", wav(input.length() * MS_PER_CHAR / speed, voice));
    }

    /** 16 kHz mono 16-bit PCM WAV: a quiet tone whose pitch depends on the voice, with short fades. */
    static byte[] wav(double millis, String voice) {
        int samples = Math.max(1, (int) Math.round(millis * SAMPLE_RATE / 1000.0));
        double freq = 220 + Math.floorMod(voice.hashCode(), 440);
        int fade = Math.min(samples / 2, SAMPLE_RATE / 100);
        int dataLen = samples * 2;
        byte[] out = new byte[44 + dataLen];
        putAscii(out, 0, "RIFF");
        putLE(out, 4, 36 + dataLen, 4);
        putAscii(out, 8, "WAVE");
        putAscii(out, 12, "fmt ");
        putLE(out, 16, 16, 4);              // fmt chunk size
        putLE(out, 20, 1, 2);               // PCM
        putLE(out, 22, 1, 2);               // mono
        putLE(out, 24, SAMPLE_RATE, 4);
        putLE(out, 28, SAMPLE_RATE * 2, 4); // byte rate
        putLE(out, 32, 2, 2);               // block align
        putLE(out, 34, 16, 2);              // bits per sample
        putAscii(out, 36, "data");
        putLE(out, 40, dataLen, 4);
        for (int i = 0; i < samples; i++) {
            double env = fade == 0 ? 1 : Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
            int v = (int) Math.round(3000 * env * Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE));
            putLE(out, 44 + 2 * i, v, 2);
        }
        return out;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putLE(byte[] b, int at, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            b[at + i] = (byte) (value >>> (8 * i));
        }
    }

    // ---- shared ----

    /** Quota check; when the request will be answered (answered=true) it is counted. False = over quota. */
    private boolean takeQuota(String key, boolean answered) {
        // The limit is a fixed count per key that is never reset while the server runs, unlike the
        // real services, whose rate limits apply per time window.
        if (RequestsPerKey <= 0) {
            return true;
        }
        synchronized (UsedPerKey) {
            int used = UsedPerKey.getOrDefault(key, 0);
            if (used >= RequestsPerKey) {
                return false;
            }
            if (answered) {
                UsedPerKey.put(key, used + 1);
            }
            return true;
        }
    }

    /** msgs are {role, text}; n is the number of messages reported in the reply. */
    private static String makeReply(List<String[]> msgs, int n) {
        for (int i = msgs.size() - 1; i >= 0; i--) {
            if (msgs.get(i)[0].equals("user")) {
                return "Reply " + n + " to: " + msgs.get(i)[1];
            }
        }
        String last = msgs.get(msgs.size() - 1)[1];
        return "Hello! " + n + " message(s) read: " + last.substring(0, Math.min(60, last.length()));
    }

    private static int promptTokens(List<String[]> msgs) {
        int total = 0;
        for (String[] m : msgs) {
            total += words(m[1]);
        }
        return Math.max(1, total);
    }

    private static int words(String s) {
        String t = s.trim();
        return Math.max(1, t.isEmpty() ? 0 : t.split("\\s+").length);
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (k.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int r; (r = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, r);
            }
            return buf.toString(StandardCharsets.UTF_8);
        }
    }

    private void sendJson(HttpExchange ex, int code, JSONObject json) throws IOException, JSONException {
        send(ex, code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length); // bodies are never empty, so this is the Content-Length
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        RequestCount.incrementAndGet();
    }

    // ---- command line: -Dport=N -Dquota=N; keys via -Dgemini.keys=a,b -Dopenai.keys=c ----

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("port", "0"));
        int quota = Integer.parseInt(System.getProperty("quota", "0"));
        List<String> gemini = keys("gemini.keys", "YOUR_GEMINI_API_KEY_1,YOUR_GEMINI_API_KEY_2,YOUR_GEMINI_API_KEY_3,"
                + "YOUR_GEMINI_API_KEY_4,YOUR_GEMINI_API_KEY_5");
        List<String> openAI = keys("openai.keys", "YOUR_OPENAI_API_KEY");
        StandInServer s = start(port, gemini, openAI, quota);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.getBaseURL());
        System.out.flush();
        new CountDownLatch(1).await();
    }

    private static List<String> keys(String property, String defaults) {
        List<String> out = new ArrayList<>();
        for (String k : Arrays.asList(System.getProperty(property, defaults).split(","))) {
            if (!k.trim().isEmpty()) {
                out.add(k.trim());
            }
        }
        return out;
    }
}
