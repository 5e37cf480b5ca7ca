// Stand-in for the host's interface of scheduler operation type ids; the add-on adds its own.
package com.adventnet.sym.server;

public interface SoMOperationConstant {
}
