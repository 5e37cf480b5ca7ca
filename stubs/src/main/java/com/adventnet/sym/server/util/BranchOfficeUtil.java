// Stand-in for the host's remote (branch) offices. This host has none, so a computer's office is
// the head office, id 0.
package com.adventnet.sym.server.util;

public class BranchOfficeUtil {
    public static Long getDefaultRemoteOfficeId(Long customerId) {
        return 0L;
    }
}
