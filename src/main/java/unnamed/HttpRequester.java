/*
 * Sends HTTP POST requests through one shared OkHttpClient and hands parsed JSON results or errors
 * back on the main thread. enqueue turns a RequestInfo into a POST and queues it with OkHttp. It
 * then takes an id from requestCounter and stores the Call in pendingCalls under that id. On each
 * outcome after queueing, cancelCall is called to cancel and remove the stored Call. The client
 * and the main-thread Handler are created together under a class lock, so getMainHandler returns
 * null until getOrCreateClient has run. Responses with a Content-Encoding header go through
 * ContentDecoder before JSON parsing.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Http请求器
 */
public class HttpRequester {

    /**
     * 请求计数器
     */
    public static AtomicInteger requestCounter = new AtomicInteger(0);

    /**
     * 主线程消息处理器
     */
    public static Handler mainHandler = null;

    /**
     * http的客户端对象实例
     */
    public static volatile OkHttpClient httpClient = null;

    /**
     * 纯文本提交的MediaType
     */
    public static MediaType textMediaType = MediaType.parse("text/plain; charset=utf-8");

    /**
     * json提交的MediaType
     */
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /** 当前正在提交的请求 */
    public static SparseArray<Call> pendingCalls = new SparseArray<>();

    /**
     * 获取主线程消息处理器
     *
     * @return 消息处理器，客户端创建之前为null
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * 清空请求记录，并确保客户端已创建
     */
    public static void cancelAll() {
        // Only the id-to-Call map is emptied; cancel is not called on the stored Calls here.
        if (pendingCalls != null) {
            pendingCalls.clear();
        }

        getOrCreateClient();
    }

    /**
     * 获得可用的http client
     */
    public static OkHttpClient getClient() {
        return getOrCreateClient();
    }

    /**
     * 获得或者创建一个默认的HttpClient
     */
    public static OkHttpClient getOrCreateClient() {
        // Double-checked locking: httpClient is volatile, so the unlocked first read sees either
        // null or a fully built client.
        if (httpClient == null) {
            synchronized (HttpRequester.class) {
                if (httpClient == null) {
                    // Connect, write and read timeouts are each 30000 ms, which is 30 seconds.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();

                    //设置默认超时时间
                    builder.connectTimeout(30000, TimeUnit.MILLISECONDS);
                    builder.writeTimeout(30000, TimeUnit.MILLISECONDS);

                    //配置证书校验
                    configureSsl(builder);

                    //设置超时时间
                    builder.readTimeout(30000, TimeUnit.MILLISECONDS);

                    //生成http client
                    httpClient = builder.build();

                    //生成主线程handler
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        return httpClient;
    }

    /**
     * 使用系统默认的证书校验配置SSL
     * @param builder http builder
     */
    public static void configureSsl(OkHttpClient.Builder builder) {
        SSLContext sslContext = null;
        try {
            // If getInstance or init throws, the stack trace is printed and the builder keeps
            // OkHttp's default socket factory. Passing null key and trust managers to init selects
            // the platform defaults.
            sslContext = SSLContext.getInstance("SSL");
            if (sslContext != null) {
                sslContext.init(null, null, new SecureRandom());
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        if (sslContext != null) {
            builder.sslSocketFactory(sslContext.getSocketFactory());
        }
    }

    /**
     * 将请求加入待提交队列
     * @param request 请求信息
     * @return 请求id，如果因解析url等失败导致请求生成失败或加入队列失败了，会返回-1
     */
    public static int enqueue(final RequestInfo request) {
        //预先避免空引用
        getClient();

        //回调
        final ResponseListener successCallback = request.getResponseListener();
        final RequestCallbacks.ErrorListener errorCallback = request.getErrorListener();

        //提交的url
        final String url = request.getUrl();

        //请求体
        final RequestBody requestBody;

        //请求体
        try {
            byte[] bytes = request.getBody();
            // Text bodies are sent as their raw bytes. Other bodies are decoded with the request
            // charset and sent as a UTF-8 JSON string, so an unsupported charset name throws into
            // the catch below.
            if (request.isTextBody()) {
                requestBody = RequestBody.create(textMediaType, bytes);
            } else {
                String body = new String(bytes, request.getCharset());
                requestBody = RequestBody.create(jsonMediaType, body);
            }
        } catch (final Exception e) {
            e.printStackTrace();

            //生成之前失败了，则立即返回错误
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorCallback != null) {
                        errorCallback.onError(new RequestError(e));
                    }

                    cancelCall(request.getRequestId());
                }
            });
            return -1;
        }

        //生成我们的请求
        Request.Builder builder = new Request.Builder();

        //增加请求头
        Headers headers = request.getHeaders();
        if (headers != null) {
            builder.headers(headers);
        }

        //设置url
        try {
            // On an invalid URL, enqueue returns -1 without calling the error listener and without
            // assigning an id.
            builder.url(url);
        } catch (Exception e) {
            //url非法
            return -1;
        }

        //增加请求体
        builder.post(requestBody);

        //生成请求
        Request httpRequest = builder.build();

        //生成真正的请求体
        Call call = httpClient.newCall(httpRequest);

        //放入队列中
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                //通知错误
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCallback != null) {
                            errorCallback.onError(new RequestError(e));
                        }

                        cancelCall(request.getRequestId());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    // The values are read on the OkHttp callback thread before posting, so the
                    // posted runnable only uses captured values. The raw bytes are kept for decoding.
                    final byte[] raw = response.peekBody(Long.MAX_VALUE).bytes();
                    final String content = response.body().string();
                    final boolean successful = response.isSuccessful();

                    //这个时候不一定在主线程，触发完成回调
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            //还是要处理一下结果
                            if (successful && !TextUtils.isEmpty(content)) {
                                try {
                                    //字符集
                                    String charset = request.getCharset();

                                    //compress
                                    String jsonStr = content;

                                    // When Content-Encoding is present, the text read by OkHttp is
                                    // replaced by the decoder's output, read with the request's
                                    // charset.
                                    if (response.headers() != null &&
                                            !TextUtils.isEmpty(response.headers().get("Content-Encoding"))) {

                                        //找到解一解的算法
                                        ContentDecoder decoder = ContentDecoder.forEncoding(response.headers().get("Content-Encoding"));

                                        // The raw bytes go to the decoder chosen by Content-Encoding,
                                        // and its output is read with the request charset.
                                        jsonStr = new String(decoder.decode(raw), charset);
                                    }

                                    //解析
                                    JSONObject data = new JSONObject(jsonStr);

                                    // The parsed object is wrapped in an ApiResponse, and the
                                    // listener's second argument is always null.
                                    ApiResponse apiResponse = new ApiResponse();
                                    apiResponse.data = data;

                                    if (successCallback != null) {
                                        successCallback.onResponse(apiResponse, null);
                                    }

                                    cancelCall(request.getRequestId());

                                } catch (Throwable e) {
                                    e.printStackTrace();

                                    if (errorCallback != null) {
                                        errorCallback.onError(new RequestError(e));
                                    }

                                    cancelCall(request.getRequestId());
                                }
                            } else {
                                if (errorCallback != null) {
                                    errorCallback.onError(new RequestError("No content in response"));
                                }

                                cancelCall(request.getRequestId());
                            }
                        }
                    });
                } catch (Throwable e) {
                    // When reading the body fails before posting, the error listener is called
                    // here on the OkHttp thread, not on the main thread.
                    e.printStackTrace();
                    if (errorCallback != null) {
                        errorCallback.onError(new RequestError(e));
                    }

                    cancelCall(request.getRequestId());
                }
            }
        });

        //分配请求id
        int requestId = requestCounter.getAndIncrement();

        //增加的请求队列
        putCall(requestId, call);

        //记录请求id
        request.setRequestId(requestId);

        return requestId;
    }

    /**
     * 给下面这个请求一个id
     * @param requestId 分配的请求id
     * @param call 提交的请求
     */
    public static void putCall(int requestId, Call call) {
        // An existing entry with the same id is replaced.
        pendingCalls.put(requestId, call);
    }

    /**
     * 移除请求
     * @param requestId 请求id
     */
    public static void removeCall(int requestId) {
        pendingCalls.remove(requestId);
    }

    /**
     * 获取
     * @param requestId 请求id
     */
    public static Call getCall(int requestId) {
        return pendingCalls.get(requestId);
    }

    /**
     * 取消指定请求
     * @param requestId 指定的请求id
     * @return 是否找到并移除了该请求
     */
    public static boolean cancelCall(int requestId) {
        // Returns false before any client exists, when no calls are stored, and for negative ids
        // such as the -1 from a failed enqueue.
        if (httpClient == null || pendingCalls.size() <= 0 || requestId < 0) {
            return false;
        }

        Call c = getCall(requestId);
        if (c == null) {
            return false;
        }

        // The entry is removed whether or not the call was already cancelled, so a second
        // cancelCall with the same id returns false.
        if (!c.isCanceled()) {
            c.cancel();
        }

        removeCall(requestId);

        return true;
    }

}
