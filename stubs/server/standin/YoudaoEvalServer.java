package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * Stand-in (test scope) for the Youdao streaming evaluation server that YDNetworkClient talks to:
 * a WebSocket on 127.0.0.1 (a free port) that takes the reference text as {"text": …}, the PCM as
 * binary frames and the end marker {"end": "true"}. It answers YDEvalResp JSON: a partial result
 * after each audio frame, a final one after the end marker, and ignores audio after the end.
 * Scores: overall, pronunciation and each word of the text get StandInAudio.voicedPercent of the
 * audio received so far.
 */
public final class YoudaoEvalServer implements Closeable {
    private static final Gson GSON = new Gson();
    private final MockWebServer server = new MockWebServer();
    private final AtomicInteger finals = new AtomicInteger();

    public YoudaoEvalServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new Session());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The address for YouDaoSdkParam.SERVER_URL. */
    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/stream_eval";
    }

    /** Final results sent so far, over all connections. */
    public int finals() {
        return finals.get();
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private final class Session extends WebSocketListener {
        private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        private String text = "";
        private boolean ended;

        @Override
        public synchronized void onMessage(WebSocket socket, String message) {
            JsonObject json = JsonParser.parseString(message).getAsJsonObject();
            if (json.has("text")) {
                text = json.get("text").getAsString();
            } else if (json.has("end") && !ended) {
                ended = true;
                socket.send(answer(true));
                finals.incrementAndGet();
            }
        }

        @Override
        public synchronized void onMessage(WebSocket socket, ByteString bytes) {
            if (!ended) {
                audio.write(bytes.toByteArray(), 0, bytes.size());
                socket.send(answer(false));
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, null);
        }

        private String answer(boolean isFinal) {
            int score = StandInAudio.voicedPercent(StandInAudio.toShorts(audio.toByteArray()));
            List<Map<String, Object>> words = new ArrayList<>();
            for (String word : StandInAudio.words(text)) {
                words.add(Map.of("word", word, "pronunciation", score));
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("refText", text);
            result.put("overall", score);
            result.put("pronunciation", score);
            result.put("words", words);
            result.put("isFinal", isFinal);
            return GSON.toJson(Map.of("result", result));
        }
    }
}
