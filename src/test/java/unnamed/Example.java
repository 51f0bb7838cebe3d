/*
 * Demonstrates the library end to end under Robolectric. It fills the push config, extras and
 * client id, builds the device query, and posts it inside a JSON body to a MockWebServer that
 * echoes each body back. The answer arrives through the request's listeners, so the test keeps
 * running the main looper until one of them fills the shared slot or the wait runs out.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.util.Collections;

import com.wasp.sdk.push.PushExtras;
import com.wasp.sdk.push.PushSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The library's example: builds the device params and posts them to a loopback server, inside
 * Robolectric. Run it with mvn -B -q test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // What the push SDK and its server give this client.
        PushSdk.getConfig().setPid("demo-pid");
        Bundle extras = PushExtras.getInstance().getExtras();
        extras.putString("msgId", "42");
        extras.putString("channel", "news");
        ClientIds.setClientId("client-1");

        String params = DeviceParamsBuilder.buildDeviceParams(context);
        System.out.println("params: " + params);

        // The server answers each POST with what it received.
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readUtf8();
                // Wrapping the body in a one-key JSONObject keeps the reply valid JSON, which the
                // requester can parse into ApiResponse.data.
                return new MockResponse().setBody(new JSONObject(Collections.singletonMap("received", body)).toString());
            }
        });
        server.start();

        // A one-element array lets the anonymous listeners hand a result back, since captured
        // locals must be effectively final.
        final Object[] outcome = new Object[1];
        RequestInfo request = new RequestInfo();
        request.setUrl(server.url("/stat").toString());
        request.setBody(new JSONObject().put("params", params).toString());
        request.setResponseListener(new ResponseListener() {
            @Override
            public void onResponse(ApiResponse response, Object extra) {
                outcome[0] = response.data;
            }
        });
        request.setErrorListener(new RequestCallbacks.ErrorListener() {
            @Override
            public void onError(RequestError error) {
                outcome[0] = error;
            }
        });
        // enqueue returns without waiting for the answer; its return value is not used here.
        HttpRequester.enqueue(request);

        // The listeners are called on the main looper.
        for (int i = 0; i < 500 && outcome[0] == null; i++) {
            // Idling runs any listener call posted to the main looper, and the 20 ms sleep gives
            // the network call time to progress, for up to 500 rounds or about ten seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Prints the echoed JSON, the RequestError, or null when neither listener ran in time.
        System.out.println("answer: " + outcome[0]);
        // Shutting down frees the server's port; this step is skipped if an earlier line throws.
        server.shutdown();
    }

}
