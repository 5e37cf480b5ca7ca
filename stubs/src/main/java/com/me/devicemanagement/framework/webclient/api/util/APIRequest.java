// Stand-in for the host's API request: the mapped request and its query parameters.
package com.me.devicemanagement.framework.webclient.api.util;

import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import java.util.HashMap;

public class APIRequest {
    private final RequestMapper.Entity.Request request;
    private final HashMap<Object, Object> parameterList;

    public APIRequest(RequestMapper.Entity.Request request, HashMap<Object, Object> parameterList) {
        this.request = request;
        this.parameterList = parameterList;
    }

    public RequestMapper.Entity.Request getRequest() {
        return request;
    }

    public HashMap<Object, Object> getParameterList() {
        return parameterList;
    }
}
