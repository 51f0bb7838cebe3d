package unnamed;

/** 请求的回调 */
public interface RequestCallbacks {

    /** 请求失败的回调 */
    interface ErrorListener {

        /**
         * 请求失败
         * @param error 错误
         */
        void onError(RequestError error);

    }

}
