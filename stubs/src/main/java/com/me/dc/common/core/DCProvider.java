// Stand-in for the host's names of its REST API providers.
package com.me.dc.common.core;

public class DCProvider {
    public static final String DCAPI = "dcapi";
}
