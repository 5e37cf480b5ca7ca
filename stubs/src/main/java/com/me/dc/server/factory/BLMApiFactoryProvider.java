// Stand-in for the host's factory of its BitLocker configuration API.
package com.me.dc.server.factory;

public class BLMApiFactoryProvider {
    private static final BLMMetaDataAPI META_DATA_API = new BLMMetaDataAPI();

    public static BLMMetaDataAPI getBLMMetaDataApi() {
        return META_DATA_API;
    }
}
