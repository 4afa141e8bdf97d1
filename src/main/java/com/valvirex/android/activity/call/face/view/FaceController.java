package com.valvirex.android.activity.call.face.view;

import android.content.Context;

import com.valvirex.android.activity.call.face.FaceView;
import com.valvirex.shared.face.AIParam;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one FaceView per participant whose face the engine reported, and hands the whole set to
 * the video page (JalrovikCallAdapter.showFaceViews) each time it changes.
 */
public class FaceController {

    /**
     * Where the face marks go: the current video page.
     */
    public interface FaceViewsListener {
        void showFaceViews(List<FaceView> faceViews);
    }

    private final Context context;
    private final FaceViewsListener faceViewsListener;
    private final Map<Integer, FaceView> faceViews = new LinkedHashMap<>();

    public FaceController(Context context, FaceViewsListener faceViewsListener) {
        this.context = context;
        this.faceViewsListener = faceViewsListener;
    }

    /**
     * A new face result: its participant gets a mark if it has none yet, and the page shows the
     * marks again.
     */
    public void showFaceInfo(AIParam aiParam, boolean onMainCell) {
        if (!faceViews.containsKey(aiParam.getParticipantId())) {
            faceViews.put(aiParam.getParticipantId(), new FaceView(context, aiParam.getParticipantId()));
        }
        faceViewsListener.showFaceViews(new ArrayList<>(faceViews.values()));
    }

    /**
     * A changed face result: the participant's mark is redrawn, or shown if it had none.
     */
    public void updateFaceInfo(AIParam aiParam, boolean isChairman) {
        FaceView faceView = faceViews.get(aiParam.getParticipantId());
        if (faceView == null) {
            showFaceInfo(aiParam, isChairman);
        } else {
            faceView.invalidate();
        }
    }
}
