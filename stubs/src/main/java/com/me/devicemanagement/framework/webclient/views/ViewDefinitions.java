// Stand-in for the host's table-view configuration: the add-on's view definitions, read from the JSON
// file its settings name (views=...). Per view: id, category, action class, base table, joins
// ("[left ]T1.C1 = T2.C2[ and ...]", T2 being the table joined) and columns ("ALIAS[:Transformer]",
// transformers named in the file's "transformers" map; an alias "Table.COLUMN" of a base table is
// selected by the base query, any other alias is a column the action adds or a display-only cell).
package com.me.devicemanagement.framework.webclient.views;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.starter.AddOnSettings;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ViewDefinitions {
    private static JSONObject file;

    private ViewDefinitions() {
    }

    private static synchronized JSONObject file() {
        if (file == null) {
            String name = AddOnSettings.get("views");
            try (InputStream in = name == null ? null : ViewDefinitions.class.getClassLoader().getResourceAsStream(name)) {
                file = in == null ? new JSONObject().put("views", new JSONObject()).put("transformers", new JSONObject())
                        : new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("View definitions unreadable: " + name, e);
            }
        }
        return file;
    }

    /** The view's definition, or null when the add-on defines no view of that name. */
    public static JSONObject get(String viewName) {
        return file().getJSONObject("views").optJSONObject(viewName);
    }

    /** The ids of the views of the category. */
    public static Set<Long> idsUnderCategory(int category) {
        Set<Long> ids = new LinkedHashSet<>();
        JSONObject views = file().getJSONObject("views");
        for (String name : views.keySet()) {
            if (views.getJSONObject(name).optInt("category", -1) == category) {
                ids.add(views.getJSONObject(name).getLong("id"));
            }
        }
        return ids;
    }

    /** The view's columns in order: {alias, transformer class or null}. */
    public static List<String[]> columns(JSONObject view) {
        List<String[]> columns = new ArrayList<>();
        JSONArray list = view.getJSONArray("columns");
        for (int i = 0; i < list.length(); i++) {
            String[] parts = list.getString(i).split(":", 2);
            String transformer = parts.length > 1 ? file().getJSONObject("transformers").getString(parts[1]) : null;
            columns.add(new String[]{parts[0], transformer});
        }
        return columns;
    }

    /** The tables of the base query: the base table and each joined table. */
    public static Set<String> tables(JSONObject view) {
        Set<String> tables = new LinkedHashSet<>();
        tables.add(view.getString("table").toLowerCase());
        JSONArray joins = view.optJSONArray("joins");
        for (int i = 0; joins != null && i < joins.length(); i++) {
            String[] pairs = joins.getString(i).replaceFirst("^left ", "").split(" and ");
            tables.add(pairs[0].split("=")[1].trim().split("\\.")[0].toLowerCase());
        }
        return tables;
    }

    /** The "Table.COLUMN" column the alias names when its table is one of the base query's, else null. */
    public static Column baseColumn(JSONObject view, String alias) {
        String[] parts = alias.split("\\.");
        return view.has("table") && parts.length == 2 && tables(view).contains(parts[0].toLowerCase())
                ? Column.getColumn(parts[0], parts[1], alias) : null;
    }

    /** The view's base query: base table, joins and the selected columns. */
    public static SelectQuery baseQuery(JSONObject view) {
        SelectQuery query = new SelectQueryImpl(Table.getTable(view.getString("table")));
        JSONArray joins = view.optJSONArray("joins");
        for (int i = 0; joins != null && i < joins.length(); i++) {
            String join = joins.getString(i);
            boolean left = join.startsWith("left ");
            String[] pairs = join.replaceFirst("^left ", "").split(" and ");
            String[] from = new String[pairs.length];
            String[] to = new String[pairs.length];
            String fromTable = null;
            String toTable = null;
            for (int p = 0; p < pairs.length; p++) {
                String[] sides = pairs[p].split("=");
                String[] a = sides[0].trim().split("\\.");
                String[] b = sides[1].trim().split("\\.");
                fromTable = a[0];
                toTable = b[0];
                from[p] = a[1];
                to[p] = b[1];
            }
            query.addJoin(new Join(fromTable, toTable, from, to, left ? Join.LEFT_JOIN : Join.INNER_JOIN));
        }
        for (String[] column : columns(view)) {
            Column base = baseColumn(view, column[0]);
            if (base != null) {
                query.addSelectColumn(base);
            }
        }
        return query;
    }
}
