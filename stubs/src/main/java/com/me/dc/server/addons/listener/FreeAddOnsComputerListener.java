// Stand-in for the host's listener told when computers of a free-edition add-on change.
package com.me.dc.server.addons.listener;

public interface FreeAddOnsComputerListener {
    void computersModified(Long[] resourceIds);
}
