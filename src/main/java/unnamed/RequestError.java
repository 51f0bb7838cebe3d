/*
 * Checked exception handed to error listeners, carrying either a cause or a message.
 */
package unnamed;

/** 请求错误 */
public class RequestError extends Exception {

    public RequestError(Throwable cause) {
        super(cause);
    }

    public RequestError(String message) {
        super(message);
    }

}
