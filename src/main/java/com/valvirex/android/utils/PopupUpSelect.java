/*
 * Shows a cancelable dialog holding a list, one row per "text::id" string, with an optional title
 * row on top that cannot be selected. It reports the id of the tapped row to a listener. The
 * constructor builds and shows the dialog at once, so creating an instance is enough to display
 * it. createItem builds the row strings that the adapter later splits. On a click, the id stored
 * in the row's tag is passed to the listener and then the dialog closes.
 */
package com.valvirex.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * @描述:类似dropdown list效果，用于弹出列表选择
 */
public class PopupUpSelect {

    /**
     * getView takes the part before the first separator as the display text and the part after it
     * as the id. Display text must therefore not contain this separator.
     */
    public static final String SPLIT="::";
    private Dialog dialogWindow;
    private Context mContext;
    private String mTitle;
    private String popUpContents[];
    private PopupSelectListener mListener;

    /**
     * @param popUpContents 弹出列表的内容
     * @param listener 选中后回调接口
     */
    public PopupUpSelect(Context context, String popUpContents[], PopupSelectListener listener, String title) {
        mContext = context;
        mListener = listener;
        this.popUpContents = popUpContents;
        this.mTitle = title;
        popup();
    }


    /**
     * Example: createItem("Alice", 42) gives "Alice::42". The id must fit in an int, because
     * getView parses it with Integer.parseInt, which throws NumberFormatException for larger
     * values.
     */
    public static final String createItem(String text, long id){
        return text+SPLIT+id;
    }

    /**
     * 弹出
     */
    private void popup() {
        dialogWindow = createDialogWindow();
        dialogWindow.show();
    }

    /**
     * 组件初始化
     */
    private Dialog createDialogWindow() {
        ListView lv = new ListView(mContext);
        if(mTitle != null){
            // Converts 10 dp to pixels using the screen density, so a density of 2.0 gives 20 px.
            // The title's top padding is twice that value.
            int paddingNormal = (int) (mContext.getResources().getDisplayMetrics().density * 10);
            TextView t = new TextView(mContext);
            t.setTextSize(16);
            t.setText(mTitle);
            t.setPadding(paddingNormal,paddingNormal*2,paddingNormal, paddingNormal);
            t.setTextColor(mContext.getResources().getColor(R.color.nemo_black_40));
            // A header shifts click positions by one. For that reason the click listener reads the
            // id from the row's tag instead of from its position.
            lv.addHeaderView(t, null, false);
        }
        lv.setAdapter(contentsAdapter(popUpContents));
        lv.setOnItemClickListener(new DogsDropdownOnItemClickListener());
        Dialog dialog = new AlertDialog.Builder(mContext).setView(lv).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }


    /**
     * 将“文本::id”形式的数据项显示为TextView列表项，id存入tag
     */
    private ArrayAdapter<String> contentsAdapter(String contents[]) {
        int paddingNormal = (int) (mContext.getResources().getDisplayMetrics().density * 10);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, contents) {

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                // Each call builds a new TextView and ignores convertView, so rows are not
                // recycled. The parsed id is stored as the view's tag for the click listener. A
                // string without "::" throws ArrayIndexOutOfBoundsException at strs[1].
                String value = getItem(position);
                String strs[] = value.split(SPLIT);
                String text = strs[0];
                int id = Integer.parseInt(strs[1]);
                TextView t = new TextView(getContext());
                t.setText(text);
                t.setTag(id);
                t.setTextSize(16);
                t.setPadding(paddingNormal,paddingNormal,paddingNormal, paddingNormal);
                t.setTextColor(mContext.getResources().getColor(R.color.nemo_black_70));

                return t;
            }
        };
        return adapter;
    }

    /**
     * 内部弹出框数据项选择监听器
     */
    private class DogsDropdownOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position,
                                long id) {
            Object objInt =v.getTag();
            // Only the title header has no tag. Taps on it are ignored and the dialog stays open.
            if(objInt == null){
                return;
            }
            int selectId = Integer.parseInt(objInt.toString());
            // The listener is notified before the dialog is dismissed.
            onSelectResult(selectId);
            dialogWindow.dismiss();
        }
    }

    /**
     * 处理选择结果
     */
    private void onSelectResult(int selectId) {
        if (mListener != null) {
            mListener.onSelect(selectId);
        }
    }

    /**
     * Receives the int id parsed from the chosen item's string.
     */
    public interface PopupSelectListener{
        public void onSelect(int result);
    }
}
