// Stand-in for the host's chart JSON generator: the chart of a graph's entries, styled by the
// chart's properties.
package com.me.devicemanagement.framework.webclient.zohoCharts;

import java.util.Properties;
import org.json.simple.JSONObject;

public class ZohoChartJSONGeneratorImpl {
    protected String chartName;
    protected String graphType;
    protected Properties zohoChartProps = new Properties();

    public JSONObject constructChartData() {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }

    public JSONObject constructLegendJSON(String chartName) {
        throw new UnsupportedOperationException("stand-in: not written yet");
    }
}
