/*
 * Builds one query string of app and device statistics. It joins the install and update times from
 * package info, each entry of the push payload Bundle, the query from DeviceIdParams (set up with
 * the push config pid and the current client id), and newClientId when one is set. The private
 * constructor leaves the factory's create as the only way to make an instance, and the static
 * build method does not use that instance.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.wasp.sdk.push.PushExtras;
import com.wasp.sdk.push.PushSdk;

/**
 * 设备参数集
 */
public class DeviceParamsBuilder {

    public static final SingletonProvider<DeviceParamsBuilder> factory = new SingletonProvider<DeviceParamsBuilder>(){

        @Override
        public DeviceParamsBuilder create() {
            return new DeviceParamsBuilder();
        }

    };

    private DeviceParamsBuilder() {

    }


    /**
     * 构造设备的统计字段
     * @param context 上下文
     * @return 拼接好的参数串
     */
    public static String buildDeviceParams(Context context) {
        //首次安装时间
        long first = PackageInfoUtils.getFirstInstallTime(context, context.getPackageName());

        //最后更新时间
        long lastUpdate = PackageInfoUtils.getLastUpdateTime(context, context.getPackageName());

        StringBuilder sb = new StringBuilder();

        // The times are appended as plain numbers with no encoding: first=1000 and lastUpdate=2000
        // give "firstInstallTime=1000&updateTime=2000".
        sb.append("firstInstallTime=").append(first);
        sb.append("&updateTime=").append(lastUpdate);

        //解析负载
        Bundle payload = PushExtras.getInstance().getExtras();
        // A null or empty payload adds no pairs.
        if (payload != null && payload.size() > 0) {
            for (String key : payload.keySet()) {
                // Keys and values are URL-encoded, and a null value appears as the text null.
                sb.append("&").append(Uri.encode(key)).append("=").append(Uri.encode(String.valueOf(payload.get(key))));
            }
        }

        //设备id参数
        DeviceIdParams.init(new String[]{PushSdk.getConfig().getPid()});
        // DeviceIdParams is initialised again on each build, before getInstance, with the pid as
        // its only element; its query is appended after "&" as it is returned.
        sb.append("&").append(DeviceIdParams.getInstance().buildQuery(context, null, ClientIds.getClientId()));

        // newClientId is added only when non-empty, and its value is not URL-encoded.
        if (!TextUtils.isEmpty(ClientIds.getNewClientId())) {
            sb.append("&newClientId=").append(ClientIds.getNewClientId());
        }

        return sb.toString();
    }

}
