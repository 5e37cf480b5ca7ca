// Stand-in for the host's base class of a service, with the initiation hooks a service overrides.
package com.me.devicemanagement.framework.server.service;

public abstract class AbstractServiceImpl {
    public abstract void synchronousInitiate();

    public abstract void asynchronousInitiate();
}
