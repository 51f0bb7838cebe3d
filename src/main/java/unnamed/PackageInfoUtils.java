/*
 * Reads a package's first-install and last-update times from PackageManager. Both public methods
 * go through one lookup, which turns NameNotFoundException into null; they then report that null
 * as 0.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** 包信息工具 */
public class PackageInfoUtils {

    /**
     * 获取首次安装时间
     * @param context 上下文
     * @param packageName 包名
     * @return 首次安装时间，找不到包时为0
     */
    public static long getFirstInstallTime(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // A result of 0 stands for a missing package, which is the same value as a timestamp at
        // the epoch itself.
        return info == null ? 0 : info.firstInstallTime;
    }

    /**
     * 获取最后更新时间
     * @param context 上下文
     * @param packageName 包名
     * @return 最后更新时间，找不到包时为0
     */
    public static long getLastUpdateTime(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? 0 : info.lastUpdateTime;
    }

    /**
     * 获取包信息
     * @return 包信息，找不到包时为null
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags of 0 request no optional sections; the two time fields are filled without any
            // flag.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

}
