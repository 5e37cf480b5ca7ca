// Stand-in for the host's service lifecycle interface; the host start runs an add-on's service
// through create, start and asynchronous start.
package com.me.devicemanagement.framework.server.service;

import com.adventnet.persistence.DataObject;

public interface ServiceHandlerAPI {
    void initialize();

    void synchronousCreate(DataObject dataObject) throws Exception;

    void synchronousStart() throws Exception;

    void asynchronousStart() throws Exception;

    void synchronousStop() throws Exception;

    void synchronousDestroy();

    void destroy();
}
