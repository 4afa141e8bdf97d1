/*
 * Shows call statistics in four StringMatrixView tables (network, content, participants, media
 * security) inside a panel inflated from a ViewStub on the first show(). The constructor fixes
 * each table's columns as (row-map key, header label) pairs. onValue() turns a NewStatisticsInfo
 * into row maps keyed by those column keys and hands them to the tables, but only while the panel
 * is visible. hide() blanks the tables, and the close button also calls the listener's
 * stopStatisticsInfo().
 */
package com.valvirex.android.view;

import android.content.Context;
import android.util.Pair;
import android.utils.Base64Util;
import android.view.View;
import android.view.ViewStub;


import com.valvirex.android.R;
import com.valvirex.shared.call.NewStatisticsInfo;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatisticsRender {

    private static final String TAG = "StatisticsRender";

    /**
     * Called when the user closes the panel, after it has been hidden.
     */
    public interface StatisticsOperationListener {
        void stopStatisticsInfo();
    }

    /**
     * Row-map keys shared between the column definitions and the row builders; a cell is looked up
     * by its column's key.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_BIT_WIDTH = "bitWidth";
    public static final String KEY_PACKAGE_LOST = "packageLost";
    public static final String KEY_RTT = "rtt";
    public static final String KEY_JITTER = "jitter";

    /**
     * Each Pair holds the row-map key first and the header text second; list order is column
     * order.
     */
    private final List<Pair<String, String>> mContentColumns;
    private final List<Pair<String, String>> mPeopleColumns;
    private final List<Pair<String, String>> mNetworkColumns;
    private final List<Pair<String, String>> mMediaSecurityColumns;

    /**
     * Null until the first show() inflates the panel; hide() and the setters rely on that having
     * happened.
     */
    private StringMatrixView mNetworkView;
    private StringMatrixView mContentView;
    private StringMatrixView mPeopleView;
    private StringMatrixView mMediaSecurityView;
    private StatisticsOperationListener mStatisticsActionListener;
    private final ViewStub mViewStub;
    private View mParent;
    private View closeBtn;
    private View contentTitle;

    /**
     * Header strings are resolved once here from the stub's context, so they follow the locale at
     * construction time.
     */
    public StatisticsRender(ViewStub viewStub, StatisticsOperationListener l) {
        mStatisticsActionListener = l;
        mViewStub = viewStub;
        Context context = mViewStub.getContext();

        // Only an initial capacity; the participant list below still grows to six entries.
        int count = 5;
        mContentColumns = new ArrayList<>(count);
        mContentColumns.add(new Pair<>(KEY_NAME, context.getString(R.string.statistics_channel_name)));
        mContentColumns.add(new Pair<>("codecType", context.getString(R.string.statistics_codec)));
        mContentColumns.add(new Pair<>("resolution", context.getString(R.string.statistics_resolution)));
        mContentColumns.add(new Pair<>("frameRate", context.getString(R.string.statistics_frame_rate)));
        mContentColumns.add(new Pair<>("actBw", context.getString(R.string.statistics_band_width)));

        mPeopleColumns = new ArrayList<>(count);
        // First participant column shows the disName value, which the row builders fill or decode.
        mPeopleColumns.add(new Pair<>("disName", ""));
        mPeopleColumns.add(new Pair<>(KEY_NAME, context.getString(R.string.statistics_channel_name)));
        mPeopleColumns.add(new Pair<>("codecType", context.getString(R.string.statistics_codec)));
        mPeopleColumns.add(new Pair<>("resolution", context.getString(R.string.statistics_resolution)));
        mPeopleColumns.add(new Pair<>("frameRate", context.getString(R.string.statistics_frame_rate)));
        mPeopleColumns.add(new Pair<>("actBw", context.getString(R.string.statistics_bit_rate)));

        mNetworkColumns = new ArrayList<>(count);
        mNetworkColumns.add(new Pair<>(KEY_NAME, context.getString(R.string.statistics_channel_name)));
        mNetworkColumns.add(new Pair<>(KEY_BIT_WIDTH, context.getString(R.string.statistics_band_width)));
        mNetworkColumns.add(new Pair<>(KEY_PACKAGE_LOST, context.getString(R.string.statistics_package_lost)));
        mNetworkColumns.add(new Pair<>(KEY_RTT, context.getString(R.string.statistics_rtt)));
        mNetworkColumns.add(new Pair<>(KEY_JITTER, context.getString(R.string.statistics_jitter)));

        // Security table has just two columns: row label and encryption type.
        count = 2;
        mMediaSecurityColumns = new ArrayList<>(count);
        mMediaSecurityColumns.add(new Pair<>(KEY_NAME, context.getString(R.string.statistics_channel_type)));
        mMediaSecurityColumns.add(new Pair<>("encryptType", context.getString(R.string.statistics_security)));
    }

    /**
     * Inflates the stub at most once, because a ViewStub can only be inflated a single time; later
     * calls only make the panel visible again.
     */
    public void show() {

        if (mParent == null) {
            mParent = mViewStub.inflate();

            if (closeBtn == null) {
                closeBtn = mParent.findViewById(R.id.close_btn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide();
                        if (mStatisticsActionListener != null) {
                            mStatisticsActionListener.stopStatisticsInfo();
                        }
                    }
                });
            }

            // Table views are looked up once right after inflation and reused by every update.
            mNetworkView = (StringMatrixView) mParent.findViewById(R.id.statistics_network);
            mContentView = (StringMatrixView) mParent.findViewById(R.id.statistics_content);
            mPeopleView = (StringMatrixView) mParent.findViewById(R.id.statistics_participant);
            mMediaSecurityView = (StringMatrixView) mParent.findViewById(R.id.statistics_media_security);
        }

        mParent.setVisibility(View.VISIBLE);
        // Asks for focus so the panel is focused once it appears.
        mParent.requestFocus();
    }

    /**
     * Before the first show() there is nothing to hide. Clearing all four tables means stale
     * numbers are not seen when the panel reappears.
     */
    public void hide() {
        if (mParent != null) {
            mParent.setVisibility(View.INVISIBLE);
            mNetworkView.setValues(null, null);
            mPeopleView.setValues(null, null);
            mContentView.setValues(null, null);
            mMediaSecurityView.setValues(null, null);
        }
    }

    /**
     * Updates are dropped while the panel is missing or hidden, so data arriving before show() or
     * after hide() is not drawn.
     */
    public void onValue(NewStatisticsInfo statisticsInfo) {
        if (mParent == null || mParent.getVisibility() != View.VISIBLE) {
            return;
        }

        setNetworkValue(statisticsInfo.networkInfo);

        // The content header is looked up lazily on the first update and then cached.
        if (contentTitle ==null) {
            contentTitle = mParent.findViewById(R.id.title_content);
        }
        // The content header is hidden entirely when the info reports no content.
        contentTitle.setVisibility(statisticsInfo.hasContent()?View.VISIBLE:View.GONE);
        setContentValue(statisticsInfo.content);
        setPeopleValues(statisticsInfo.people);

        setMediaSecurityValues(statisticsInfo.encryptType);

        // New rows can change table heights, so layout is requested after all four tables are set.
        mParent.requestLayout();
    }

    /**
     * Merges four lists in fixed order (audio send, audio receive, video send, video receive) into
     * one table. Each row map is changed in place: its name becomes the direction label and
     * receive rows get disName decoded. One audio-send row plus two video-receive rows gives three
     * table rows in that order.
     */
    private void setContentValue(Map<String, List<Map<String, Object>>> statisticsInfo) {
        Context context = mContentView.getContext();
        List<Map<String, Object>> values = new ArrayList<>();

        // A missing key yields null, which CollectionUtils.isEmpty treats like an empty list, so
        // that direction is skipped.
        List<Map<String, Object>> map = statisticsInfo.get("audioTxInfo");
        if (!CollectionUtils.isEmpty(map)) {
            int mapCount = map.size();
            String name = context.getString(R.string.statistics_atx);
            for (int i = 0; i < mapCount; i++) {
                map.get(i).put(KEY_NAME, name);
            }
            values.addAll(map);
        }
        map = statisticsInfo.get("audioRxInfo");
        if (!CollectionUtils.isEmpty(map)) {
            int mapCount = map.size();
            String name = context.getString(R.string.statistics_arx);
            for (int i = 0; i < mapCount; i++) {
                map.get(i).put(KEY_NAME, name);
                // Only receive rows carry an encoded disName, so only they are decoded.
                base64DecodeValue(map.get(i));
            }
            values.addAll(map);
        }

        map = statisticsInfo.get("videoTxInfo");
        if (!CollectionUtils.isEmpty(map)) {
            int mapCount = map.size();
            String name = context.getString(R.string.statistics_vtx);
            for (int i = 0; i < mapCount; i++) {
                map.get(i).put(KEY_NAME, name);
            }
            values.addAll(map);
        }

        map = statisticsInfo.get("videoRxInfo");
        if (!CollectionUtils.isEmpty(map)) {
            int mapCount = map.size();
            String name = context.getString(R.string.statistics_vrx);
            for (int i = 0; i < mapCount; i++) {
                map.get(i).put(KEY_NAME, name);
                base64DecodeValue(map.get(i));
            }
            values.addAll(map);
        }

        mContentView.setValues(mContentColumns, values);
    }

    /**
     * Same four-list merge as setContentValue, but for participant streams with a person column.
     */
    private void setPeopleValues(Map<String, List<Map<String, Object>>> statisticsInfo) {
        Context context = mPeopleView.getContext();
        List<Map<String, Object>> values = new ArrayList<>();

        // Send rows are the local user's own streams, so their disName is set to the local-name
        // string instead of being decoded.
        String disName = context.getString(R.string.statistics_local_name);
        List<Map<String, Object>> map = statisticsInfo.get("audioTxInfo");
        if (!CollectionUtils.isEmpty(map)) {
            int mapCount = map.size();
            String name = context.getString(R.string.statistics_atx);
            for (int i = 0; i < mapCount; i++) {
                Map<String, Object> data = map.get(i);
                data.put(KEY_NAME, name);
                data.put("disName", disName);
            }
            values.addAll(map);
        }
        map = statisticsInfo.get("audioRxInfo");
        if (!CollectionUtils.isEmpty(map)) {
            int mapCount = map.size();
            String name = context.getString(R.string.statistics_arx);
            for (int i = 0; i < mapCount; i++) {
                map.get(i).put(KEY_NAME, name);
                base64DecodeValue(map.get(i));
            }
            values.addAll(map);
        }

        map = statisticsInfo.get("videoTxInfo");
        if (!CollectionUtils.isEmpty(map)) {
            int mapCount = map.size();
            String name = context.getString(R.string.statistics_vtx);
            for (int i = 0; i < mapCount; i++) {
                Map<String, Object> data = map.get(i);
                data.put(KEY_NAME, name);
                data.put("disName", disName);
            }
            values.addAll(map);
        }

        map = statisticsInfo.get("videoRxInfo");
        if (!CollectionUtils.isEmpty(map)) {
            int mapCount = map.size();
            String name = context.getString(R.string.statistics_vrx);
            for (int i = 0; i < mapCount; i++) {
                map.get(i).put(KEY_NAME, name);
                base64DecodeValue(map.get(i));
            }
            values.addAll(map);
        }
        mPeopleView.setValues(mPeopleColumns, values);
    }

    /**
     * Always builds exactly two rows, send then receive, from one flat map; missing keys give null
     * cells.
     */
    private void setNetworkValue(Map<String, Object> networkInfo) {
        Context context = mNetworkView.getContext();
        List<Map<String, Object>> map = new ArrayList<>(2);

        Map<String, Object> row = new HashMap<>(5);
        row.put(KEY_NAME, context.getString(R.string.statistics_tx));
        row.put(KEY_BIT_WIDTH, networkInfo.get("txDetectBw"));
        row.put(KEY_PACKAGE_LOST, networkInfo.get("txLost"));
        // Round-trip time has no direction, so both rows show the same value.
        row.put(KEY_RTT, networkInfo.get("rtt"));
        row.put(KEY_JITTER, networkInfo.get("txJitter"));
        map.add(row);

        row = new HashMap<>(5);
        row.put(KEY_NAME, context.getString(R.string.statistics_rx));
        row.put(KEY_BIT_WIDTH, networkInfo.get("rxDetectBw"));
        row.put(KEY_PACKAGE_LOST, networkInfo.get("rxLost"));
        row.put(KEY_RTT, networkInfo.get("rtt"));
        row.put(KEY_JITTER, networkInfo.get("rxJitter"));
        map.add(row);

        mNetworkView.setValues(mNetworkColumns, map);
    }

    /**
     * Always four rows in fixed order, each pairing a label with one encryption field; absent
     * fields give null cells.
     */
    private void setMediaSecurityValues(Map<String, Object> security) {
        Context context = mMediaSecurityView.getContext();
        List<Map<String, Object>> map = new ArrayList<>(4);

        Map<String, Object> row = new HashMap<>(2);
        row.put(KEY_NAME, context.getString(R.string.statistics_pAEncrpt));
        row.put("encryptType", security.get("pAEncrypt"));
        map.add(row);

        row = new HashMap<>(2);
        row.put(KEY_NAME, context.getString(R.string.statistics_pVEncrpt));
        row.put("encryptType", security.get("pVEncrypt"));
        map.add(row);

        row = new HashMap<>(2);
        row.put(KEY_NAME, context.getString(R.string.statistics_cAEncrpt));
        row.put("encryptType", security.get("cAEncrypt"));
        map.add(row);

        row = new HashMap<>(2);
        row.put(KEY_NAME, context.getString(R.string.statistics_cVEncrpt));
        row.put("encryptType", security.get("cVEncrypt"));
        map.add(row);

        mMediaSecurityView.setValues(mMediaSecurityColumns, map);
    }

    /**
     * Decodes disName in place and leaves every other entry unchanged; non-string values are
     * skipped.
     */
    private void base64DecodeValue(Map<String, Object> rx) {
        if (rx == null) {
            return;
        }
        Set<String> key = rx.keySet();
        for (String str : key) {
            // The loop only acts on the disName key, so it works as a direct lookup of that one
            // entry.
            if (!str.equals("disName")) {
                continue;
            }
            if (rx.get(str) instanceof String) {
                // Replacing the value of an existing key does not change the key set, and the
                // break ends the loop right after; an empty string is the fallback passed to the
                // decoder.
                rx.put(str, Base64Util.decodeBase64OrDefault(rx.get(str).toString(), ""));
                break;
            }
        }
    }


}
