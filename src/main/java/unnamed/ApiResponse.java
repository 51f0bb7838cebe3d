package unnamed;

import org.json.JSONObject;

/** 接口应答 */
public class ApiResponse {

    /** 解析好的json数据 */
    public JSONObject data;

}
