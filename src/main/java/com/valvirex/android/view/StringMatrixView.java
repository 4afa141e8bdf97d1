package com.valvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * A table of strings: a header row with the column titles, then one row per map, each cell the
 * map's value under the column key (empty when missing). Null columns clear the table.
 */
public class StringMatrixView extends TableLayout {

    public StringMatrixView(Context context) {
        super(context);
    }

    public StringMatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValues(List<Pair<String, String>> columns, List<Map<String, Object>> rows) {
        removeAllViews();
        if (columns == null) {
            return;
        }
        TableRow header = new TableRow(getContext());
        for (Pair<String, String> column : columns) {
            header.addView(cell(column.second));
        }
        addView(header);
        if (rows == null) {
            return;
        }
        for (Map<String, Object> values : rows) {
            TableRow row = new TableRow(getContext());
            for (Pair<String, String> column : columns) {
                Object value = values.get(column.first);
                row.addView(cell(value == null ? "" : String.valueOf(value)));
            }
            addView(row);
        }
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(8, 4, 8, 4);
        return cell;
    }
}
