/*
 * Builds the device part of a query string from a shared instance that init creates. Product ids
 * and the Android id are always included, then the client id and the caller's extra string when
 * each is non-empty. getInstance returns null until init runs, and a later init replaces the
 * instance for every caller.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/** 设备id参数 */
public class DeviceIdParams {

    /** 共享实例 */
    private static volatile DeviceIdParams instance = null;

    /** 产品id */
    private final String[] pids;

    private DeviceIdParams(String[] pids) {
        this.pids = pids;
    }

    /**
     * 用产品id生成共享实例
     * @param pids 产品id
     */
    public static void init(String[] pids) {
        instance = new DeviceIdParams(pids);
    }

    /**
     * 获取共享实例
     * @return 实例，init之前为null
     */
    public static DeviceIdParams getInstance() {
        return instance;
    }

    /**
     * 构造设备id的参数串
     * @param context 上下文
     * @param extra 附加参数，可为空
     * @param clientId 客户端id，可为空
     * @return 拼接好的参数串
     */
    public String buildQuery(Context context, String extra, String clientId) {
        StringBuilder sb = new StringBuilder();
        // Ids are joined with commas and nothing is URL-encoded, so {"p1","p2"} gives pid=p1,p2.
        sb.append("pid=").append(TextUtils.join(",", pids));
        sb.append("&androidId=").append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        if (!TextUtils.isEmpty(clientId)) {
            sb.append("&clientId=").append(clientId);
        }

        if (!TextUtils.isEmpty(extra)) {
            // Extra is appended after a bare &, so it must already be in key=value form; with
            // clientId c1 and extra a=1, the tail reads &clientId=c1&a=1.
            sb.append("&").append(extra);
        }

        return sb.toString();
    }

}
