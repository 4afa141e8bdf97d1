/*
 * Shows a one-line summary of pending raise-hand requests: the earliest requester's name, plus the
 * count when there are several. updateRequestSpeaker merges one request into the list, replacing
 * any entry with the same URI, then sorts by start time and redraws the text. setRequestSpeakList
 * swaps in a whole list and redraws through the same path.
 */
package com.valvirex.android.activity.call;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.utils.Base64Util;
import com.valvirex.android.R;
import com.valvirex.shared.call.Information;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 显示举手待回答控件
 */

public class RequestSpeakBar extends RelativeLayout {
    private boolean visible;
    private TextView speakerText;
    private Button detailButton;
    private Context context;
    /**
     * Only stored here; setRequestSpeakList passes it back unchanged.
     */
    private int speakIndex;
    private List<Information> requestSpeakList;
    private String speakerName;

    public RequestSpeakBar(Context context) {
        super(context);
        init(context);
    }

    public RequestSpeakBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.conversation_request_speak_bar, this);
        speakerText = findViewById(R.id.tv_request_speaker);
        detailButton = findViewById(R.id.bt_detail);
        requestSpeakList = new ArrayList<>();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean getIsVisible() {
        return visible;
    }

    public TextView getTvRequestSpeaker() {
        return speakerText;
    }

    public Button getBtDetail() {
        return detailButton;
    }

    public void setRequestSpeakList(List<Information> requestSpeakList) {
        this.requestSpeakList = requestSpeakList;
        // Passing null adds nothing, so this call only re-sorts and redraws the new list.
        updateRequestSpeaker(speakIndex, null);

    }

    public List<Information> getRequestSpeakList() {
        return requestSpeakList;
    }

    public void clearRequestSpeakList() {
        if (requestSpeakList != null) {
            requestSpeakList.clear();
        }
    }

    public void updateRequestSpeaker(int index, Information information) {
        this.speakIndex = index;
        if (requestSpeakList != null && requestSpeakList.size() > 0) {
            for (Information info : requestSpeakList) {
                // Entries are matched by URI, so a repeated request replaces the earlier one
                // instead of appearing twice. The new copy is then added and placed by its own
                // start time.
                if (null != information && information.getUri().equals(info.getUri())) {
                    requestSpeakList.remove(info);
                    break;
                }
            }
        }
        if (requestSpeakList != null && information != null) {
            requestSpeakList.add(information);
        }
        // The list is sorted in place, so a list given to setRequestSpeakList is reordered for its
        // caller too.
        sortByStartTime(requestSpeakList);
        // With an empty list the text is left as it was.
        if (requestSpeakList != null && requestSpeakList.size() > 0 && requestSpeakList.get(0) != null) {
            speakerName = Base64Util.decodeBase64OrDefault(requestSpeakList.get(0).getName(), "");
            // Names over 13 characters become their first 12 plus an ellipsis. A 14-character name
            // shows 12 characters and "…", while a 13-character name stays whole.
            if (StringUtils.isNotEmpty(speakerName) && speakerName.length() > 13) {
                speakerName = speakerName.substring(0, 12) + "…";
            }
            // With three requests the tip string gets the first name and "3"; with one request,
            // the name is followed by the single-request text.
            if (requestSpeakList.size() > 1) {
                speakerText.setText(getContext().getString(R.string.string_request_speak_tip, speakerName, String.valueOf(requestSpeakList.size())));
            } else {
                speakerText.setText(speakerName + getContext().getString(R.string.string_request_speak_text));
            }
        }
    }

    private void sortByStartTime(List<Information> list) {
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareStartTime((Information) o1, (Information) o2);
            }

            public int compareStartTime(Information o1, Information o2) {
                try {
                    Date date1 = new Date(o1.getStartTime());
                    Date date2 = new Date(o2.getStartTime());
                    if (date1.getTime() > date2.getTime()) {
                        return 1;
                    } else if (date1.getTime() < date2.getTime()) {
                        return -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return 0;
            }
        });
    }
}
