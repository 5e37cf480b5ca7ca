// Stand-in for the host's base class of alert type ids; the add-on adds its own.
package com.me.devicemanagement.framework.server.alerts;

public class AlertConstants {
}
