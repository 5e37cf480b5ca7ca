// Stand-in for the host's factory of its computer-side service APIs.
package com.me.dc.server.factory;

public class SoMApiFactoryProvider {
    private static final DcMetaDataAPI DC_META_DATA_API = new DcMetaDataAPI();
    private static final NotificationServiceAPI NOTIFICATION_SERVICE_API = new NotificationServiceAPI();

    public static DcMetaDataAPI getDcMetaDataAPI() {
        return DC_META_DATA_API;
    }

    public static NotificationServiceAPI getNotificationServiceAPI() {
        return NOTIFICATION_SERVICE_API;
    }
}
