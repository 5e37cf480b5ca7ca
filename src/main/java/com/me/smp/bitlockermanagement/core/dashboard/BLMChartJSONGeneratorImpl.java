/*
 * Adds BitLocker dashboard styling to the inherited chart JSON builder. constructChartData takes
 * the parent's result and edits its chart, canvas, legend, tooltip and no-data objects in place,
 * reading sizes and labels from the inherited zohoChartProps map. It branches on the inherited
 * graphType and chartName, giving pie and bar charts plot options and click handlers. The chart
 * named prerequisite_categories also gets a title, a background, a dark tooltip, a hidden legend
 * and notes from getNotesJSONObject. Both methods expect the parent to have set graphType,
 * chartName and zohoChartProps first.
 */
package com.me.smp.bitlockermanagement.core.dashboard;

import com.me.dc.common.api.utils.I18N;
import com.me.devicemanagement.framework.webclient.zohoCharts.ZohoChartJSONGeneratorImpl;

import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BLMChartJSONGeneratorImpl extends ZohoChartJSONGeneratorImpl {
    private static String sourceClass = BLMChartJSONGeneratorImpl.class.getName();
    private static Logger logger = Logger.getLogger("DashboardLogger");

    @Override
    public JSONObject constructChartData() {
        String sourceMethod = "constructChartData";
        JSONObject chartData;
        JSONObject chartObj;
        JSONObject canvasObj;
        // The parent's result must contain a "chart" object, because chartObj is dereferenced
        // below for every chart type. For prerequisite_categories, canvasObj and "metadata" are
        // dereferenced too.
        chartData = super.constructChartData();
        chartObj = (JSONObject) chartData.get("chart");
        canvasObj = (JSONObject) chartData.get("canvas");
        JSONObject toolTipObj = new JSONObject();
        JSONObject eventObj = new JSONObject();
        // Click and double-click both name the same handler string. The event map is attached only
        // inside the pie-or-bar branch, so other chart types get no events from this method.
        eventObj.put("click","redirectToURL");
        eventObj.put("doubleclick","redirectToURL");
        // Both comparisons ignore case. graphType and chartName must be non-null, or
        // equalsIgnoreCase throws NullPointerException.
        if (graphType.equalsIgnoreCase("pie")|| graphType.equalsIgnoreCase("bar")){
            JSONObject plotObj = new JSONObject();
            JSONObject plotOptionObj = new JSONObject();
            JSONObject pieInnerLabelObj = new JSONObject();
            JSONObject dataLabelObj = new JSONObject();
            JSONObject pieObj = new JSONObject();
            JSONObject barObj = new JSONObject();
            pieInnerLabelObj.put("show", zohoChartProps.get("plotPieInnerLableShow"));
            if (this.chartName.equalsIgnoreCase("prerequisite_categories")){
                JSONObject backgroundObj = new JSONObject();
                JSONObject titleObj = new JSONObject();
                JSONObject metaData = (JSONObject) chartData.get("metadata");
                JSONObject axes = (JSONObject) metaData.get("axes");
                metaData.put("axes",axes);
                chartData.put("metadata",metaData);
                // This overrides the show value read from zohoChartProps just above, so the inner
                // label of prerequisite_categories is always hidden. Moving the earlier put after
                // this one would undo that.
                pieInnerLabelObj.put("show", false);
                titleObj.put("text", I18N.getMsg("blm.views.failure_overview"));
                titleObj.put("show",true);
                canvasObj.put("title", titleObj);
                backgroundObj.put("color","#F9F9F9");
                canvasObj.put("background", backgroundObj);
                // Tooltip colors are set only for prerequisite_categories. For every other chart
                // toolTipObj stays empty, yet it still replaces any tooltip the parent built when
                // "tooltip" is put later.
                toolTipObj.put("fontColor","#FFFFFF");
                toolTipObj.put("backgroundColor","#0A0A0A");
                chartData.put("notes",getNotesJSONObject());
            }
            pieInnerLabelObj.put("showAs", zohoChartProps.get("plotPieInnerLableShowAs"));
            pieInnerLabelObj.put("fontSize", zohoChartProps.get("plotPieInnerLableFont"));
            dataLabelObj.put("type", zohoChartProps.get("plotPieDataLableType"));
            dataLabelObj.put("innerLabel",pieInnerLabelObj);
            dataLabelObj.put("showAs", zohoChartProps.get("plotPieDataLableShowAs"));
            dataLabelObj.put("show", false);
            dataLabelObj.put("fontSize", zohoChartProps.get("plotPieDataLableFont"));
            pieObj.put("datalabels", dataLabelObj);
            // Fixed radius values replace the property-driven ones, but only for
            // prerequisite_categories.
            if (this.chartName.equalsIgnoreCase("prerequisite_categories")){
                pieObj.put("maxRadius","65");
                pieObj.put("innerRadius","70%");
            }
            else{
                pieObj.put("maxRadius", zohoChartProps.get("plotPieMaxRadius"));
                pieObj.put("innerRadius", zohoChartProps.get("PlotPieInnerRadius"));
            }
            barObj.put("maxBandWidth",zohoChartProps.get("PlotMaxBandwidth"));
            // Bar and pie options are both added whatever graphType is, so a bar chart also
            // carries the pie settings.
            plotOptionObj.put("bar",barObj);
            plotOptionObj.put("pie",pieObj);
            if(this.chartName.equalsIgnoreCase("computer_with_without_policy")){
                // pieObj is already stored in plotOptionObj, but json-simple keeps the reference,
                // not a copy, so these angles still reach the output.
                pieObj.put("startAngle",-1.57);
                pieObj.put("endAngle",1.57);
            }
            plotObj.put("plotoptions",plotOptionObj);
            plotObj.put("events",eventObj);
            chartObj.put("plot",plotObj);
        }
        // Existing axes and x-axis objects are reused when present. Rotation and reversal apply to
        // every chart type, not only pie and bar.
        JSONObject axesObj = (JSONObject) chartObj.get("axes");
        if(axesObj==null){
            axesObj = new JSONObject();
        }
        JSONObject xAxis = (JSONObject) axesObj.get("xaxis");
        if(xAxis==null){
            xAxis = new JSONObject();
        }
        axesObj.put("rotated",true);
        xAxis.put("reversed","true");
        axesObj.put("xaxis",xAxis);
        chartObj.put("axes",axesObj);
        JSONObject jsonObjectLegend = this.constructLegendJSON(this.chartName);
        if (this.chartName.equalsIgnoreCase("prerequisite_categories")) {
            // Like "reversed" above, this flag is written as a string, while maxWidth below is a
            // number. The chart consumer receives exactly these types.
            jsonObjectLegend.put("enabled","false");
        }
        else
        {
            jsonObjectLegend.put("layout","vertical");
            jsonObjectLegend.put("hAlign","right");
            jsonObjectLegend.put("vAlign","center");
            jsonObjectLegend.put("maxWidth", 180);
        }
        chartData.put("chart", chartObj);
        chartData.put("legend", jsonObjectLegend);
        // canvasObj is put back even when it was only read. If the parent supplied no canvas, this
        // writes null under "canvas".
        chartData.put("canvas",canvasObj);
        chartData.put("tooltip",toolTipObj);
        JSONObject noDataHandler = new JSONObject();
        noDataHandler.put("text", zohoChartProps.get("nodataHandlerText"));
        noDataHandler.put("fontSize", zohoChartProps.get("nodataHandlerFontSize"));
        chartData.put("noDataHandler", noDataHandler);
        return chartData;
    }

    /**
     * Builds the notes object from five zohoChartProps entries, copying each value as it is. A key
     * absent from the map yields null in the output. The chartValues array always holds exactly
     * one entry.
     */
    public JSONObject getNotesJSONObject(){
        JSONObject notesObj = new JSONObject();
        notesObj.put("enabled", zohoChartProps.get("NotesEnabled"));
        JSONArray chartValues = new JSONArray();
        JSONObject chartValueObj = new JSONObject();
        chartValueObj.put("x",zohoChartProps.get("NotesXPosFn"));
        chartValueObj.put("y",zohoChartProps.get("NotesYPosFn"));
        chartValueObj.put("type",zohoChartProps.get("NotesType"));
        chartValueObj.put("htmlEl",zohoChartProps.get("NotesHTMLFn"));
        chartValues.add(chartValueObj);
        notesObj.put("chartValues",chartValues);
        return notesObj;
    }

}
