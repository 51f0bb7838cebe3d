package unnamed;

/** 请求成功的回调 */
public interface ResponseListener {

    /**
     * 收到解析好的应答
     * @param response 应答
     * @param extra 附加信息
     */
    void onResponse(ApiResponse response, Object extra);

}
