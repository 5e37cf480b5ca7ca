// Stand-in for the host's chart JSON generator: the chart of a graph's entries (one row per entry:
// label, value, colour, link), styled by the host's chart properties (dashboard-charts.properties).
package com.me.devicemanagement.framework.webclient.zohoCharts;

import com.me.devicemanagement.framework.webclient.graphs.GraphEntry;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ZohoChartJSONGeneratorImpl {
    private static Properties chartProps;
    protected String chartName;
    protected String graphType;
    protected Properties zohoChartProps = new Properties();
    protected List<GraphEntry> graphEntries = new ArrayList<>();

    /** What the host's dashboard hands over before it asks for the chart; a null type takes the configured one. */
    public void setChartDetails(String chartName, String graphType, List<GraphEntry> entries) {
        this.zohoChartProps = chartProps();
        this.chartName = chartName;
        this.graphType = graphType != null ? graphType : zohoChartProps.getProperty("graphType." + chartName, zohoChartProps.getProperty("graphType"));
        this.graphEntries = entries != null ? entries : new ArrayList<>();
    }

    public JSONObject constructChartData() {
        JSONArray columns = new JSONArray();
        String[][] cols = {{"label", "ordinal"}, {"value", "numeric"}, {"color", "ordinal"}, {"actionLink", "ordinal"}};
        for (int i = 0; i < cols.length; i++) {
            JSONObject column = new JSONObject();
            column.put("dataindex", i);
            column.put("columnname", cols[i][0]);
            column.put("datatype", cols[i][1]);
            columns.add(column);
        }
        JSONObject axes = new JSONObject();
        axes.put("x", List.of(0));
        axes.put("y", List.of(List.of(1)));
        JSONObject metadata = new JSONObject();
        metadata.put("axes", axes);
        metadata.put("columns", columns);

        JSONArray data = new JSONArray();
        for (GraphEntry entry : graphEntries) {
            JSONArray row = new JSONArray();
            row.add(entry.getLabel());
            row.add(entry.getValue());
            row.add(entry.getColor() == null ? null : "#" + entry.getColor());
            row.add(entry.getActionLink());
            data.add(row);
        }
        JSONObject series = new JSONObject();
        series.put("type", graphType);
        series.put("data", data);
        JSONArray chartData = new JSONArray();
        chartData.add(series);
        JSONObject seriesData = new JSONObject();
        seriesData.put("chartdata", chartData);

        JSONObject canvas = new JSONObject();
        canvas.put("fontFamily", zohoChartProps.get("canvasFontFamily"));
        canvas.put("fontSize", zohoChartProps.get("canvasFontSize"));

        JSONObject chart = new JSONObject();
        chart.put("type", graphType);
        chart.put("name", chartName);
        JSONObject result = new JSONObject();
        result.put("metadata", metadata);
        result.put("seriesdata", seriesData);
        result.put("chart", chart);
        result.put("canvas", canvas);
        result.put("legend", constructLegendJSON(chartName));
        return result;
    }

    public JSONObject constructLegendJSON(String chartName) {
        JSONObject legend = new JSONObject();
        legend.put("enabled", Boolean.parseBoolean(zohoChartProps.getProperty("legendEnabled", "true")));
        legend.put("fontSize", zohoChartProps.get("legendFontSize"));
        JSONArray colors = new JSONArray();
        for (GraphEntry entry : graphEntries) {
            colors.add(entry.getColor() == null ? null : "#" + entry.getColor());
        }
        legend.put("colors", colors);
        return legend;
    }

    private static synchronized Properties chartProps() {
        if (chartProps == null) {
            Properties props = new Properties();
            try (InputStream in = ZohoChartJSONGeneratorImpl.class.getClassLoader().getResourceAsStream("dashboard-charts.properties")) {
                if (in != null) {
                    props.load(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Chart settings unreadable", e);
            }
            chartProps = props;
        }
        return chartProps;
    }
}
