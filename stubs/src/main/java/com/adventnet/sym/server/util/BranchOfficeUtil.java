// Stand-in for the host's remote (branch) offices.
package com.adventnet.sym.server.util;

public class BranchOfficeUtil {
    public static Long getDefaultRemoteOfficeId(Long customerId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
