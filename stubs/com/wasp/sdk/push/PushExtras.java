/*
 * Stand-in for the push SDK's payload extras, which no registry serves: it holds the Bundle that
 * callers fill.
 */
package com.wasp.sdk.push;

import android.os.Bundle;

/** 推送负载的附加字段 */
public class PushExtras {

    /** 共享实例 */
    private static final PushExtras instance = new PushExtras();

    /** 附加字段 */
    private final Bundle extras = new Bundle();

    /**
     * 获取共享实例
     * @return 实例
     */
    public static PushExtras getInstance() {
        return instance;
    }

    /**
     * 获取附加字段
     * @return 附加字段
     */
    public Bundle getExtras() {
        return extras;
    }

}
