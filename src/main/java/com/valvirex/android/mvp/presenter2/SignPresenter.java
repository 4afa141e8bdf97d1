package com.valvirex.android.mvp.presenter2;

import android.log.L;
import android.os.Message;
import android.os.RemoteException;
import android.utils.ClipboardHelper;
import android.widget.Toast;

import api.service.IServiceAidl;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VoteStartResponse;
import com.valvirex.android.rest.model.VoteStopResponse;
import com.valvirex.android.rest.model.answer.PublicAnswerResponse;
import com.valvirex.android.rest.model.sign.SignParams;
import com.valvirex.android.rest.model.sign.SignResponse;
import com.valvirex.android.utils.DialogUtil;
import com.valvirex.shared.DeviceType;
import com.jalrovik.app.base.BaseMvpActivity;
import com.jalrovik.common.widget.toast.ToastHelper;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;

public class SignPresenter {

    private BaseMvpActivity activity;

    private LoginResponse loginResponse;

    private IServiceAidl remoteService;

    private PresenterCallback callback;

    public static final int TYPE_EVALUATION = 1;

    public static final int TYPE_SIGN = 2;

    public static final int TYPE_ANSWER = 3;

    private static final String TAG = "SignPresenter";

    private boolean signed;

    public static final String DIRECTION_ACROSS="across";

    public static final String DIRECTION_VERTICAL="vertical";

    public SignPresenter(BaseMvpActivity activity) {
        this.activity = activity;
    }


    public void setRemoteService(IServiceAidl remoteService) {
        this.remoteService = remoteService;
    }

    /**
     * 签到返回结果
     *
     * @param msg
     */
    public void onSignResult(Message msg) {
        L.i(TAG, "alertSign time:" + msg);

        SignResponse signResponse = null;
        try {
            signResponse = (SignResponse) msg.obj;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (signResponse == null) {
            setSigned(false);
            ToastHelper.showToast(activity, activity.getString(R.string.str_sign_in_fail), Toast.LENGTH_SHORT);
            if (callback != null) {
                callback.updateButtons(false, false, false, true);
            }
            return;
        }
        String message = "";
        DialogUtil.closeDialog();
        if ("SUCCESS".equals(signResponse.getStatus())) {
            setSigned(true);
            message = activity.getString(R.string.sign_success);
            ToastHelper.showToast(activity, message, Toast.LENGTH_SHORT);
            if (callback != null) {
                callback.updateButtons(false, false, false, true);
            }
            return;
        } else if ("UNKNOWN_ERROR".equals(signResponse.getStatus())) {
            message = activity.getString(R.string.unknown_error);
        } else if ("INVALID_INPUT".equals(signResponse.getStatus())) {
            message = activity.getString(R.string.invalid_input);
        } else if ("INVALID_USER_ID".equals(signResponse.getStatus())) {
            message = activity.getString(R.string.invalid_user_id);
        } else if ("INVALID_ENTERPRISE_ID".equals(signResponse.getStatus())) {
            message = activity.getString(R.string.invalid_enterprise_id);
        } else if ("INVALID_CONFERENCE_NO".equals(signResponse.getStatus())) {
            message = activity.getString(R.string.invalid_conference_no);
        } else if ("INVALID_MEETING_ID".equals(signResponse.getStatus())) {
            message = activity.getString(R.string.invalid_meeting_id);
        } else if ("SERVER_EXCEPTION".equals(signResponse.getStatus())) {
            message = activity.getString(R.string.server_exception);
        } else if ("VOTE_NOT_FOUND".equals(signResponse.getStatus())) {
            message = activity.getString(R.string.vote_not_found);
        } else if ("VOTE_EXPIRED".equals(signResponse.getStatus())) {
            message = activity.getString(R.string.vote_expired);
        } else if ("VOTE_DELETED".equals(signResponse.getStatus())) {
            message = activity.getString(R.string.vote_deleted);

        } else if ("VOTE_INVALID".equals(signResponse.getStatus())) {
            message = activity.getString(R.string.vote_invalid);
        } else if ("VOTE_REPEAT".equals(signResponse.getStatus())) {
            message = activity.getString(R.string.vote_repeat);
            setSigned(true);
        } else {
            setSigned(false);
        }

        ToastHelper.showToast(activity, message, Toast.LENGTH_SHORT);

        if (callback != null) {
            callback.updateButtons(false, false, false, true);
        }
    }


    public void showVoteStopResult(VoteStopResponse response) {
        L.i(TAG, "alertVoteStop: " + response);
        DialogUtil.closeDialog();
        if (response.getVoteType() == TYPE_SIGN) {
            DialogUtil.showResultDialog(activity,
                    activity.getString(R.string.sign_complete),
                    response.getEndUtcTime(),
                    activity.getString(R.string.sign_content2),
                    activity.getString(R.string.sign_result_content));
        }else if (response.getVoteType() == TYPE_ANSWER) {
            DialogUtil.showResultDialog(activity,
                    activity.getString(R.string.answer_end),
                    response.getEndUtcTime(),
                    activity.getString(R.string.answer_end_time),
                    activity.getString(R.string.sign_result_content));
        } else if (response.getVoteType() == TYPE_EVALUATION) {
            DialogUtil.showResultDialog(activity,
                    activity.getString(R.string.str_end_evaluation),
                    response.getEndUtcTime(),
                    activity.getString(R.string.evaluation_end_time),
                    activity.getString(R.string.sign_result_content));
        }
    }

    public void showVoteStart(VoteStartResponse response) {
        L.i(TAG, "alertVoteStart: " + response);
        if (response.getVoteType() == TYPE_SIGN) {
            showSign(response);
        }else if (response.getVoteType() == TYPE_ANSWER) {
            startAnswer(response);
        } else if (response.getVoteType() == TYPE_EVALUATION) {
            startEvaluation(response);
        }
    }

    public void startEvaluation(VoteStartResponse response) {
        final String name = activity.getString(R.string.str_evaluation_name);
        final int time = response.getDuration();
        final String content = activity.getString(R.string.str_evaluation_content);
        L.i(TAG, "startQuestion time:" + time);
        DialogUtil.closeDialog();
        DialogUtil.showSignDialog(activity,
                TYPE_EVALUATION,
                name,
                content,
                activity.getString(R.string.evaluation_left_time), time,
                R.string.str_start_evaluation,
                new DialogUtil.DialogCallBack() {
                    @Override
                    public void callBack() {
                        openEvaluationPage(response);
                    }

                    @Override
                    public void close() {
                        if (callback != null) {
                            callback.updateButtons(false, false, true, false);
                        }
                    }
                });
    }

    private void openEvaluationPage(VoteStartResponse response) {
        String newWebViewUrl = response.getNewWebViewUrl();
        StringBuffer url = new StringBuffer();
        url.append(newWebViewUrl);
        url.append("?");
        url.append("questionnaireId=" + response.getQuestionnaireId());
        url.append("&h=" + UrlManager.getHost());
        url.append("&uid=" + getUserId());
        url.append("&sk=" + RestManager.getSecurityKey());
        url.append("&deviceId=" + getDeviceId());
        url.append("&deviceType=" + DeviceType.SOFT.getValue());
        url.append("&direction="+DIRECTION_ACROSS);
        url.append("&locale=" + ClipboardHelper.getLocale());
        url.append("&version=2.30.0");
        // the security key is masked so it does not end up in the log
        L.i(TAG, "gotoQuestions:url=" + url.toString().replaceAll("&sk=[^&]*", "&sk=***"));

        if (callback != null) {
            callback.openWebPage(url.toString(), false, false, true);
        }
    }

    public void startAnswer(VoteStartResponse response) {
        final String name = activity.getString(R.string.answer_name);
        final int time = response.getDuration();
        final String content = activity.getString(R.string.tips_to_answer);
        L.i(TAG, "startQuestion time:" + time);
        DialogUtil.closeDialog();
        DialogUtil.showSignDialog(activity,
                TYPE_ANSWER,
                name,
                content,
                activity.getString(R.string.answer_left_time), time,
                R.string.start_to_answer,
                new DialogUtil.DialogCallBack() {
                    @Override
                    public void callBack() {
                        openAnswerPage(response);
                    }

                    @Override
                    public void close() {
                        if (callback != null) {
                            callback.updateButtons(true, false, false, false);
                        }
                    }
                });
    }

    private void openAnswerPage(VoteStartResponse response) {
        String newWebViewUrl = response.getNewWebViewUrl();
        StringBuffer url = new StringBuffer();
        url.append(newWebViewUrl);
        url.append("?");
        url.append("questionnaireId=" + response.getQuestionnaireId());
        url.append("&h=" + UrlManager.getHost());
        url.append("&uid=" + getUserId());
        url.append("&sk=" + RestManager.getSecurityKey());
        url.append("&deviceId=" + getDeviceId());
        url.append("&deviceType=" + DeviceType.SOFT.getValue());
        url.append("&direction="+DIRECTION_ACROSS);
        url.append("&locale=" + ClipboardHelper.getLocale());
        url.append("&version=2.30.0");
        // the security key is masked so it does not end up in the log
        L.i(TAG, "gotoQuestions:url=" + url.toString().replaceAll("&sk=[^&]*", "&sk=***"));

        if (callback != null) {
            callback.openWebPage(url.toString(), true, false, false);
        }
    }


    private int getDeviceId() {
        long deviceId = -1;
        if (remoteService != null) {
            try {
                UserDevice ud = remoteService.getCurrentDevice();
                deviceId = ud.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return (int) deviceId;
    }

    private LoginResponse getLoginResponse() {
        if (remoteService != null) {
            try {
                loginResponse = remoteService.getLoginResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return loginResponse;
    }


    public int getUserId() {
        long userId = -1;
        if (remoteService != null) {
            try {
                UserProfile up = remoteService.getMyProfile();
                userId = up.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return (int) userId;
    }


    public void showSign(VoteStartResponse response) {
        final String name = activity.getString(R.string.sign_name);
        final int time = response.getDuration();
        final String content = activity.getString(R.string.sign_content1);
        final String url = response.getUrl();
        L.i(TAG, "alertSign time:" + time);
        DialogUtil.closeDialog();
        DialogUtil.showSignDialog(activity,
                TYPE_SIGN,
                name,
                content,
                activity.getString(R.string.sign_time_left), time,
                R.string.action_sign,
                new DialogUtil.DialogCallBack() {
                    @Override
                    public void callBack() {
                        if (remoteService != null) {
                            try {
                                UserDevice ud = remoteService.getCurrentDevice();
                                UserProfile up = remoteService.getMyProfile();
                                String userId = up == null ? "" : String.valueOf(up.getId());
                                SignParams param = new SignParams(response.getQuestionnaireId(), userId, ud.getType(), "", 0, "", url);
                                remoteService.signIn(param);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                setSigned(false);
                                ToastHelper.showToast(activity, activity.getString(R.string.str_sign_in_fail), Toast.LENGTH_SHORT);
                                if (callback != null) {
                                    callback.updateButtons(false, false, false, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void close() {
                        if (callback != null) {
                            callback.updateButtons(false, false, false, true);
                        }
                    }
                });
    }

    public void showAnswerResult(final PublicAnswerResponse response) {
        DialogUtil.closeDialog();
        DialogUtil.showAnswerResultDialog(activity,
                new DialogUtil.DialogCallBack() {
                    @Override
                    public void callBack() {
                        String newWebViewUrl = response.getNewWebViewUrl();
                        StringBuffer url = new StringBuffer();
                        url.append(newWebViewUrl);
                        url.append("?");
                        url.append("questionnaireId=" + response.getQuestionnaireId());
                        url.append("&h=" + UrlManager.getHost());
                        url.append("&uid=" + getUserId());
                        url.append("&sk=" + RestManager.getSecurityKey());
                        url.append("&deviceId=" + getDeviceId());
                        url.append("&deviceType=" + DeviceType.SOFT.getValue());
                        url.append("&direction="+DIRECTION_VERTICAL);
                        url.append("&locale=" + ClipboardHelper.getLocale());
                        url.append("&version=2.30.0");
                        // the security key is masked so it does not end up in the log
                        L.i(TAG, "startQuestion:url=" + url.toString().replaceAll("&sk=[^&]*", "&sk=***"));

                        if (callback != null) {
                            callback.openWebPage(url.toString(), false, true, false);
                        }
                    }

                    @Override
                    public void close() {
                        if (callback != null) {
                            callback.updateButtons(false, true, false, false);
                        }
                    }
                });
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public void setCallback(PresenterCallback callback) {

        this.callback = callback;
    }

    protected void onStart() {

    }

    protected void onStop() {

    }

    protected void onResume() {

    }

    protected void onDestroy() {

    }

    public interface PresenterCallback {
        void openWebPage(String url, boolean isAnswer, boolean isSign, boolean isEvaluation);

        void updateButtons(boolean showAnswer, boolean showSign, boolean showEvaluation, boolean sign);
    }
}
