// Stand-in for the host's handling of collections whose target (a custom group) changed.
package com.adventnet.sym.server.config;

import java.util.Properties;

public class TargetBasedConfigHandlerCore {
    public void updateCollectionMetaDataDuringCGModify(Long collectionId, Long customerId, Properties cgProperties) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public void updateTargetVersion(Long collectionId, boolean isUserTarget, boolean isDeploy) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
