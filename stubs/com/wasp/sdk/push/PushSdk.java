/*
 * Stand-in for the push SDK's entry point, which no registry serves: it only holds the config
 * that this library reads.
 */
package com.wasp.sdk.push;

/** 推送SDK */
public class PushSdk {

    /** 当前配置 */
    private static final Config config = new Config();

    /**
     * 获取配置
     * @return 配置
     */
    public static Config getConfig() {
        return config;
    }

    /** 推送配置 */
    public static class Config {

        /** 产品id */
        private volatile String pid;

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

    }

}
