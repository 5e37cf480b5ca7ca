// Stand-in for the host's interface of a configuration's handler (registered per config id); the
// host's configuration framework hands each step of a collection to it.
package com.me.dc.server.factory;

import com.me.dc.configuration.api.v1.model.ConfigCollection;
import java.util.Properties;

public interface ConfigAPIFactory {
    Properties constructSingleConfigProps(ConfigCollection collectionObj, String action, Long loginId);

    Properties persistCollection(Properties props);

    Properties persistModifiedCollection(Properties props);

    Properties deleteCollection(Long collectionID);

    Properties deployCollection(Properties props);

    Properties persistAndDeployCollection(Properties props);

    Properties persistAndDeployModifiedCollection(Properties props);
}
