// Stand-in for the host's dynamic custom groups: a dynamic group's members come from an SQL query.
package com.adventnet.sym.server.admin;

public class CustomGroupingHandler {
    /** The SQL that lists the dynamic group's computers (Resource, ManagedComputer, Computer, AgentContact). */
    public String getDCGSQLQuery(Long customGroupId) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
