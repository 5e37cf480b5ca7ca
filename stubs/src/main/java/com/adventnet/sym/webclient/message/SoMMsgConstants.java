// Stand-in for the host's base class of UI message keys; the add-on adds its own.
package com.adventnet.sym.webclient.message;

public class SoMMsgConstants {
}
