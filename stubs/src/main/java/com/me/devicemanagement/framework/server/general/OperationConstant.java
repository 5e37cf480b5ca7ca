// Stand-in for the host's base class of operation type ids; the add-on adds its own.
package com.me.devicemanagement.framework.server.general;

public class OperationConstant {
}
