/*
 * Plain holder for one request: the url, the body text and the charset that encodes it, and a flag
 * for sending the body as plain text instead of JSON. It also holds the headers, the success and
 * failure listeners, and an id that stays -1 until one is set.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import okhttp3.Headers;

/** 请求信息 */
public class RequestInfo {

    /** 提交的url */
    private String url;

    /** 请求体文本 */
    private String body;

    /** 请求体的字符集 */
    private String charset = "UTF-8";

    /** 是否以纯文本提交 */
    private boolean textBody;

    /** 请求头 */
    private Headers headers;

    /** 成功回调 */
    private ResponseListener responseListener;

    /** 失败回调 */
    private RequestCallbacks.ErrorListener errorListener;

    /** 请求id，-1表示没有id */
    private int requestId = -1;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 用字符集编码请求体
     * @return 请求体的字节
     * @throws UnsupportedEncodingException 字符集不支持
     */
    public byte[] getBody() throws UnsupportedEncodingException {
        // The body is encoded anew on each call with the current charset, so a setCharset after
        // setBody still takes effect. For example, "中文" gives 6 bytes in UTF-8 and 4 in GBK. A
        // null body throws NullPointerException, and an unknown charset name throws the declared
        // exception.
        return body.getBytes(charset);
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public boolean isTextBody() {
        return textBody;
    }

    public void setTextBody(boolean textBody) {
        this.textBody = textBody;
    }

    public Headers getHeaders() {
        return headers;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public ResponseListener getResponseListener() {
        return responseListener;
    }

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public RequestCallbacks.ErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(RequestCallbacks.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

}
