// Stand-in for the host's interface of an add-on's lite-filter value provider.
package com.me.ems.framework.common.api.v1.service;

import com.me.ems.framework.common.api.v1.model.LiteFilter;
import com.me.ems.framework.uac.api.v1.model.User;
import javax.ws.rs.core.MultivaluedMap;

public interface LiteFilterFetchValue {
    LiteFilter fetchValuesForFilter(String filterName, User user, MultivaluedMap paramMap);
}
