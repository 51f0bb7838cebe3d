/*
 * Exercises HttpRequester against a MockWebServer, covering request bodies, headers and content
 * types on the wire, deflate decoding, each failure path, cancellation and the shared client
 * settings. Every request uses one fresh Recorder as both of its listeners. The Recorder's await
 * runs Robolectric's main looper until a listener fires, so results are read back after delivery
 * on the main looper. Server answers are enqueued in the order the requests will be sent, because
 * the server serves its queue first in, first out.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    /**
     * As a JUnit rule, the server starts before each test and shuts down after it, so url() points
     * at a fresh server every time.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void enqueuePostsTheBodyAndHandsTheJsonAnswerToTheListener() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
        RequestInfo json = request("{\"name\":\"中文\"}");
        json.setCharset("GBK");
        json.setHeaders(Headers.of("X-Token", "t1"));

        assertTrue(((JSONObject) send(json)).getBoolean("ok"));
        // onMain confirms that the listener ran on the main looper's thread.
        assertTrue(recorder(json).onMain);
        RecordedRequest sent = server.takeRequest();
        assertEquals("POST", sent.getMethod());
        assertEquals("t1", sent.getHeader("X-Token"));
        // Even though the charset is GBK, the JSON body is expected as UTF-8 under a utf-8 content
        // type, so the charset only shapes the text body below.
        assertEquals("application/json; charset=utf-8", sent.getHeader("Content-Type"));
        assertEquals("{\"name\":\"中文\"}", sent.getBody().readUtf8());

        // A text body goes out as the bytes of its own charset.
        server.enqueue(new MockResponse().setBody("{}"));
        RequestInfo text = request("中文");
        text.setCharset("GBK");
        text.setTextBody(true);
        send(text);
        sent = server.takeRequest();
        assertEquals("text/plain; charset=utf-8", sent.getHeader("Content-Type"));
        // The text body is expected as its GBK bytes, four for the two characters, rather than the
        // six UTF-8 bytes.
        assertArrayEquals("中文".getBytes("GBK"), sent.getBody().readByteArray());
    }

    @Test
    public void deflatedAnswerIsDecoded() throws Exception {
        Buffer deflated = new Buffer();
        // DeflaterOutputStream writes the zlib-wrapped format, which InflaterInputStream in
        // ContentDecoder reads by default.
        OutputStream out = new DeflaterOutputStream(deflated.outputStream());
        out.write("{\"k\":\"中文\"}".getBytes("UTF-8"));
        // Closing finishes the deflate stream and writes its trailer; without this step the body
        // would be cut short.
        out.close();
        server.enqueue(new MockResponse().setBody(deflated).setHeader("Content-Encoding", "deflate"));
        // The Chinese value arriving intact shows that the body is inflated before it is read as
        // JSON.
        assertEquals("中文", ((JSONObject) send(request("{}"))).getString("k"));
    }

    @Test
    public void failuresReachTheErrorListener() throws Exception {
        // Three answers wait for the next three sends, in order: a 500 status, an empty body, and
        // text that is not JSON.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        server.enqueue(new MockResponse().setBody(""));
        server.enqueue(new MockResponse().setBody("not json"));
        // The 500 answer carries {} yet is expected to give the same message as the empty body, so
        // a failing status is reported without its body being parsed.
        assertEquals("No content in response", ((RequestError) send(request("{}"))).getMessage());
        assertEquals("No content in response", ((RequestError) send(request("{}"))).getMessage());
        assertTrue(((RequestError) send(request("{}"))).getCause() instanceof JSONException);

        RequestInfo unknownCharset = request("{}");
        unknownCharset.setCharset("x-no-such-charset");
        // An unsupported charset makes enqueue return -1, yet the error listener still receives
        // the UnsupportedEncodingException as the cause.
        assertEquals(-1, HttpRequester.enqueue(unknownCharset));
        assertTrue(((RequestError) recorder(unknownCharset).await()).getCause() instanceof UnsupportedEncodingException);

        // Binding port 0 and then closing the socket leaves a local port with no listener, so
        // connecting to it is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        RequestInfo refused = request("{}");
        refused.setUrl("http://localhost:" + closed.getLocalPort() + "/");
        assertTrue(((RequestError) send(refused)).getCause() instanceof ConnectException);

        RequestInfo invalidUrl = request("{}");
        invalidUrl.setUrl("not a url");
        // An unparseable url also returns -1, but unlike the charset case no listener is called:
        // after the main looper idles, outcome stays null.
        assertEquals(-1, HttpRequester.enqueue(invalidUrl));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recorder(invalidUrl).outcome);
    }

    @Test
    public void cancelCallCancelsAPendingRequestOnce() throws Exception {
        // NO_RESPONSE keeps the connection open without answering, so the call stays pending until
        // it is cancelled.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        RequestInfo pending = request("{}");
        int id = HttpRequester.enqueue(pending);
        // takeRequest blocks until the server has received the request, so the call is in flight
        // before the cancel.
        server.takeRequest();

        // -1, the no-id value, matches no pending call.
        assertFalse(HttpRequester.cancelCall(-1));
        assertTrue(HttpRequester.cancelCall(id));
        assertTrue(recorder(pending).await() instanceof RequestError);
        // The first cancel removed the record for this id, so a second cancel of the same id finds
        // nothing and returns false.
        assertFalse(HttpRequester.cancelCall(id));

        // A finished request is no longer pending.
        server.enqueue(new MockResponse().setBody("{}"));
        RequestInfo finished = request("{}");
        send(finished);
        // Once the answer has been delivered, the id is no longer pending, so cancelling it
        // returns false.
        assertFalse(HttpRequester.cancelCall(finished.getRequestId()));
    }

    @Test
    public void cancelAllDropsTheRecordsOfOneSharedClient() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        RequestInfo request = request("{}");
        int id = HttpRequester.enqueue(request);
        HttpRequester.cancelAll();
        // cancelAll empties pendingCalls, so cancelCall no longer knows the id; await then only
        // lets the call finish, whichever listener it reaches.
        assertEquals(0, HttpRequester.pendingCalls.size());
        assertFalse(HttpRequester.cancelCall(id));
        recorder(request).await();

        OkHttpClient client = HttpRequester.getClient();
        // getClient and getOrCreateClient are expected to return the same OkHttpClient, which has
        // 30-second connect, read and write timeouts.
        assertSame(client, HttpRequester.getOrCreateClient());
        assertEquals(30000, client.connectTimeoutMillis());
        assertEquals(30000, client.readTimeoutMillis());
        assertEquals(30000, client.writeTimeoutMillis());
        // The main handler is bound to the main looper, and that is where the listeners are
        // expected to run.
        assertSame(Looper.getMainLooper(), HttpRequester.getMainHandler().getLooper());
    }

    /** A request to the server whose two listeners are one fresh Recorder. */
    private RequestInfo request(String body) {
        // A fresh Recorder for each request keeps the outcomes of separate sends apart.
        Recorder recorder = new Recorder();
        RequestInfo request = new RequestInfo();
        request.setUrl(server.url("/api").toString());
        request.setBody(body);
        request.setResponseListener(recorder);
        request.setErrorListener(recorder);
        return request;
    }

    private static Recorder recorder(RequestInfo request) {
        // The cast holds only for requests built by request(), whose response listener is a
        // Recorder.
        return (Recorder) request.getResponseListener();
    }

    /** Enqueues the request and returns what its listeners heard. */
    private static Object send(RequestInfo request) throws InterruptedException {
        // A non-negative return means the call was accepted; -1 marks a rejected request, as
        // failuresReachTheErrorListener shows.
        assertTrue(HttpRequester.enqueue(request) >= 0);
        return recorder(request).await();
    }

    /** Records the answer's JSON, or the error, and whether it came on the main thread. */
    private static class Recorder implements ResponseListener, RequestCallbacks.ErrorListener {

        /**
         * Null means that no listener has been called yet; await loops on this.
         */
        volatile Object outcome;

        volatile boolean onMain;

        @Override
        public void onResponse(ApiResponse response, Object extra) {
            hear(response.data);
        }

        @Override
        public void onError(RequestError error) {
            hear(error);
        }

        private void hear(Object heard) {
            // True when the current thread's looper is the main looper, which means delivery
            // happened on the main thread.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            outcome = heard;
        }

        /** Idles the main looper until a listener is called, for ten seconds at most. */
        Object await() throws InterruptedException {
            // Each round first runs the tasks posted to the main looper, where the listener call
            // waits, then sleeps 20 ms so the network call can progress.
            for (int i = 0; i < 500 && outcome == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Returns null on timeout, so callers that use the result fail on a null instead of
            // hanging.
            return outcome;
        }

    }

}
