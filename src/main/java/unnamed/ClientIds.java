/*
 * Holds the two client ids that the push server assigns, in static volatile fields, so a value set
 * on one thread is seen by reads on any other thread. Both ids read null until their setter runs,
 * and an empty string is kept as given.
 */
package unnamed;

/** 推送服务器分配给本客户端的id */
public class ClientIds {

    /** 客户端id */
    private static volatile String clientId = null;

    /** 新的客户端id */
    private static volatile String newClientId = null;

    /**
     * 获取客户端id
     * @return 客户端id，未设置时为null
     */
    public static String getClientId() {
        return clientId;
    }

    /**
     * 设置客户端id
     * @param clientId 客户端id
     */
    public static void setClientId(String clientId) {
        ClientIds.clientId = clientId;
    }

    /**
     * 获取新的客户端id
     * @return 新的客户端id，未设置时为null
     */
    public static String getNewClientId() {
        return newClientId;
    }

    /**
     * 设置新的客户端id
     * @param clientId 新的客户端id
     */
    public static void setNewClientId(String clientId) {
        newClientId = clientId;
    }

}
