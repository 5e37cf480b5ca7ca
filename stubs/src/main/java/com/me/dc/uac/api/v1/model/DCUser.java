// Stand-in for the host's REST-side user, the principal of every request.
package com.me.dc.uac.api.v1.model;

import com.me.ems.framework.uac.api.v1.model.User;
import java.util.Set;

public class DCUser extends User {
    public DCUser(Long loginID, Long userID, String name, String domainName, Set<String> roles) {
        super(loginID, userID, name, domainName, roles);
    }
}
