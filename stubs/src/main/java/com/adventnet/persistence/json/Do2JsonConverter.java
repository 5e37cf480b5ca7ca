// Stand-in for the host's DataObject-to-JSON converter: {"Table":[{"COLUMN":value,...},...],...}
// with the tables and columns in the DataObject's order; numbers and booleans as JSON values.
package com.adventnet.persistence.json;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.Iterator;
import org.json.JSONObject;

public final class Do2JsonConverter {
    private Do2JsonConverter() {
    }

    public static String getJsonString(DataObject dataObject) throws DataAccessException {
        StringBuilder sb = new StringBuilder("{");
        int t = 0;
        for (String table : dataObject.getTableNames()) {
            sb.append(t++ > 0 ? "," : "").append(JSONObject.quote(table)).append(":[");
            int r = 0;
            for (Iterator<Row> it = dataObject.getRows(table); it.hasNext(); ) {
                Row row = it.next();
                sb.append(r++ > 0 ? "," : "").append('{');
                int c = 0;
                for (String column : row.getColumns()) {
                    sb.append(c++ > 0 ? "," : "").append(JSONObject.quote(column)).append(':').append(json(row.get(column)));
                }
                sb.append('}');
            }
            sb.append(']');
        }
        return sb.append('}').toString();
    }

    private static String json(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof Number) {
            return JSONObject.numberToString((Number) value);
        }
        return JSONObject.quote(value.toString());
    }
}
