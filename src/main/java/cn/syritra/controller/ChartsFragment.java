/*
 * Draws one health chart inside a WebView that loads a bundled HTML page. Once the page reports it
 * has finished loading, showLineChart reads the "No" argument to pick blood pressure ("No0", two
 * series), heart rate ("No1") or blood sugar ("No2"). It turns the serialized list in the
 * arguments into axis labels and series values and builds an ECharts Option. The option is
 * serialized with Gson and passed to the page's setOption function after the page's clear function
 * is called. Each branch builds the same layout and differs only in source list, titles and
 * series.
 */
package cn.syritra.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.syritra.R;
import cn.syritra.model.BloodPressureData;
import cn.syritra.model.BloodSugarData;
import cn.syritra.model.HeartRateData;

import com.github.abel533.echarts.Option;
import com.github.abel533.echarts.axis.CategoryAxis;
import com.github.abel533.echarts.axis.ValueAxis;
import com.github.abel533.echarts.code.AxisType;
import com.github.abel533.echarts.code.SeriesType;
import com.github.abel533.echarts.series.Line;
import com.github.abel533.echarts.style.TextStyle;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ChartsFragment extends Fragment {
    /**
     * Holds the chart page; it is set in onCreateView and used by showLineChart after loading
     * finishes.
     */
    private WebView mLineChartWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_line, container, false);
        mLineChartWebView = (WebView) v.findViewById(R.id.lineChart1);
        mLineChartWebView.getSettings().setAllowFileAccess(true);
        // JavaScript must be enabled for the javascript: URLs in showLineChart to run.
        mLineChartWebView.getSettings().setJavaScriptEnabled(true);
        mLineChartWebView.setHorizontalScrollBarEnabled(false);
        mLineChartWebView.setVerticalScrollBarEnabled(false);
        mLineChartWebView.loadUrl("file:///android_asset/index.html");
        // Chart drawing waits for this client's onPageFinished, since clear and setOption exist
        // only once the page has loaded.
        mLineChartWebView.setWebViewClient(new MyWebViewClient());
        return v;
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showLineChart();
        }
    }

    private void showLineChart() {
        // The arguments must carry a "No" string. Values other than the three handled draw
        // nothing, and because the three if blocks test distinct values, at most one chart is set
        // per load.
        String Num = getArguments().getString("No");
        if (Num.equals("No0")) {
            ArrayList<BloodPressureData> groups = (ArrayList<BloodPressureData>) getArguments().getSerializable("mBPList");
            List<String> listAxis = new ArrayList<>();
            List<String> listSeries1 = new ArrayList<>();
            List<String> listSeries2 = new ArrayList<>();
            // A null or empty list leaves all three lists empty, so an empty chart is still drawn.
            if (groups != null && groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    listAxis.add(groups.get(i).getCreatedAt());
                    // Each record adds one x label and one point per series, keeping the three
                    // lists the same length and aligned by index.
                    listSeries1.add(groups.get(i).getSystolic());
                    listSeries2.add(groups.get(i).getDiastolic());
                }
            }
            mLineChartWebView.loadUrl("javascript:clear()");
            Option option = new Option();
            option.legend("高血压", "低血压");


            option.title().text("血压(mmHg)").textStyle(new TextStyle().fontWeight("normal").fontSize(15));

            option.calculable(true);
            // Grid margins leave room for the title and axis labels: 30px left, 35px top, 10px
            // right and 25px bottom.
            option.grid().x("30px");
            option.grid().y("35px");
            option.grid().x2("10px");
            option.grid().y2("25px");
            option.grid().borderWidth(0);
            ValueAxis valueAxis = new ValueAxis();
            valueAxis.scale(true);
            // Setting the type explicitly makes this the x axis of category labels (the createdAt
            // strings), despite the ValueAxis class; the axis below is likewise set to value type
            // for y.
            valueAxis.type(AxisType.category);
            // boundaryGap(0, 0) serializes as a number array, and the replace before setOption
            // rewrites it.
            valueAxis.boundaryGap(0d, 0d);
            valueAxis.splitLine().show(false);
            valueAxis.setData(listAxis);
            option.xAxis(valueAxis);
            CategoryAxis categoryAxis = new CategoryAxis();
            categoryAxis.type(AxisType.value);
            categoryAxis.splitLine().show(false);
            option.yAxis(categoryAxis);
            Line line11 = new Line();
            // areaStyle type "default" fills the area under each line.
            line11.smooth(true).name("高血压").itemStyle().normal().areaStyle().type("default");
            // Marks every data point rather than letting the chart skip symbols when points are
            // dense.
            line11.showAllSymbol(true);
            line11.setData(listSeries1);
            line11.type(SeriesType.line);
            option.series(line11);
            Line line2 = new Line();
            line2.smooth(true).name("低血压").itemStyle().normal().areaStyle().type("default");
            line2.setData(listSeries2);
            line2.showAllSymbol(true);
            line2.type(SeriesType.line);
            option.series(line2);
            Gson gson = new Gson();
            // Gson writes the gap as "boundaryGap":[0.0,0.0] with no spaces, and this exact match
            // turns it into "boundaryGap" : false. On a category axis that makes the lines start
            // and end at the chart edges. Any other serialized form is left unchanged.
            String jsonOption = gson.toJson(option).replace("\"boundaryGap\":[0.0,0.0]", "\"boundaryGap\" : false");
            Log.e("jsonOption", jsonOption);
            // The JSON goes into the call unquoted, so the page receives it as a JavaScript object
            // literal.
            mLineChartWebView.loadUrl("javascript:setOption(" + jsonOption + ")");
        }

        if (Num.equals("No1")) {
            ArrayList<HeartRateData> listHR = (ArrayList<HeartRateData>) getArguments().getSerializable("mHRList");
            List<String> listAxis = new ArrayList<>();
            List<String> listSeries = new ArrayList<>();
            if (listHR != null && listHR.size() > 0) {
                for (int i = 0; i < listHR.size(); i++) {
                    listAxis.add(listHR.get(i).getCreatedAt());
                    // Missing or empty readings are replaced by "0" in the argument objects
                    // themselves, so they plot as 0 and the change stays in the list.
                    if (listHR.get(i).getValue() == null || listHR.get(i).getValue().equals("")) {
                        listHR.get(i).setValue("0");
                    }
                    listSeries.add(listHR.get(i).getValue());
                }
            }
            mLineChartWebView.loadUrl("javascript:clear()");
            Option option = new Option();
            option.legend("心率");


            option.title().text("心率(bpm)").textStyle(new TextStyle().fontWeight("normal").fontSize(15));

            option.calculable(true);
            option.grid().x("30px");
            option.grid().y("35px");
            // The right margin is 15px here, against 10px in the blood pressure chart.
            option.grid().x2("15px");
            option.grid().y2("25px");
            option.grid().borderWidth(0);
            ValueAxis valueAxis = new ValueAxis();
            // Unlike the blood pressure x axis, this one does not call scale(true); the
            // boundaryGap rewrite still applies.
            valueAxis.boundaryGap(0d, 0d);
            valueAxis.type(AxisType.category);
            valueAxis.splitLine().show(false);
            valueAxis.setData(listAxis);
            option.xAxis(valueAxis);
            CategoryAxis categoryAxis = new CategoryAxis();
            categoryAxis.type(AxisType.value);
            categoryAxis.splitLine().show(false);
            option.yAxis(categoryAxis);
            Line line2 = new Line();
            line2.smooth(true).name("心率").itemStyle().normal().areaStyle().type("default");
            line2.setData(listSeries);
            line2.showAllSymbol(true);
            line2.type(SeriesType.line);
            option.series(line2);
            Gson gson = new Gson();
            String jsonOption = gson.toJson(option).replace("\"boundaryGap\":[0.0,0.0]", "\"boundaryGap\" : false");
            Log.e("jsonOption", jsonOption);
            mLineChartWebView.loadUrl("javascript:setOption(" + jsonOption + ")");
        }

        if (Num.equals("No2")) {
            ArrayList<BloodSugarData> listBS = (ArrayList<BloodSugarData>) getArguments().getSerializable("mBSList");
            List<String> listAxis = new ArrayList<>();
            List<String> listSeries = new ArrayList<>();
            if (listBS != null && listBS.size() > 0) {
                for (int i = 0; i < listBS.size(); i++) {
                    listAxis.add(listBS.get(i).getCreatedAt());
                    // Uses the same "0" substitution as heart rate, again written back into the
                    // argument objects.
                    if (listBS.get(i).getValue() == null || listBS.get(i).getValue().equals("")) {
                        listBS.get(i).setValue("0");
                    }
                    listSeries.add(listBS.get(i).getValue());
                }
            }
            mLineChartWebView.loadUrl("javascript:clear()");
            Option option = new Option();
            option.legend("血糖");

            option.title().text("血糖(mmo/l)").textStyle(new TextStyle().fontWeight("normal").fontSize(15));

            option.calculable(true);
            option.grid().x("30px");
            option.grid().y("35px");
            option.grid().x2("15px");
            option.grid().y2("25px");
            option.grid().borderWidth(0);
            ValueAxis valueAxis = new ValueAxis();
            valueAxis.boundaryGap(0d, 0d);
            valueAxis.type(AxisType.category);
            valueAxis.splitLine().show(false);
            valueAxis.setData(listAxis);
            option.xAxis(valueAxis);
            CategoryAxis categoryAxis = new CategoryAxis();
            categoryAxis.type(AxisType.value);
            categoryAxis.splitLine().show(false);
            option.yAxis(categoryAxis);
            Line line2 = new Line();
            line2.smooth(true).name("血糖").itemStyle().normal().areaStyle().type("default");
            line2.setData(listSeries);
            line2.showAllSymbol(true);
            line2.type(SeriesType.line);
            option.series(line2);
            Gson gson = new Gson();
            // Performs the same boundaryGap rewrite as the other two branches, so all three charts
            // start their lines at the left edge.
            String jsonOption = gson.toJson(option).replace("\"boundaryGap\":[0.0,0.0]", "\"boundaryGap\" : false");
            Log.e("jsonOption", jsonOption);
            mLineChartWebView.loadUrl("javascript:setOption(" + jsonOption + ")");
        }
    }
}
