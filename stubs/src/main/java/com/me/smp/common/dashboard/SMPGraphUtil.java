// Stand-in for the host's dashboard colours: a fixed palette, one colour per index, repeating.
package com.me.smp.common.dashboard;

public class SMPGraphUtil {
    private static final String[] COLORS = {"60bd68", "00c6e4", "faa872", "f17cb0", "b2912f", "b276b2", "decf3f", "f15854", "5da5da", "4d4d4d"};

    public String getColorFromColorMap(int index) {
        return COLORS[index % COLORS.length];
    }
}
