/*
 * Holds the details sent back after a vote or questionnaire is started, including timing, type,
 * conference identifiers, face support and the page URLs to open. It is a plain mutable bean with
 * a getter and setter for every field and a toString that prints them all. The newWebViewUrl
 * accessors sit after toString but behave like the others.
 */
package com.valvirex.android.rest.model;

/**
 * 云脑返回的开启投票以后的详细信息
 */

public class VoteStartResponse {

    //是否自动结束
    private boolean endAuto;
    //投票持续时长
    private int duration;
    //会议名
    private String conferenceName;
    //投票类型
    private int voteType;
    //网页打开页面的URL
    private String webViewUrl;
    //问卷id(也可能是投票id)
    private String questionnaireId;
    //CMR id
    private String meetingId;
    //是否支持人脸
    private boolean supportFace;
    //投票URL
    private String url;
    //当前使用CMR number
    private String conferenceNo;

    /**
     * 新的问卷调查，投票页面的url
     */
    private String newWebViewUrl;

    /**
     * The value is returned exactly as it was last set, or false if no setter has run.
     */
    public boolean isEndAuto() {
        return endAuto;
    }

    public void setEndAuto(boolean endAuto) {
        this.endAuto = endAuto;
    }

    /**
     * Duration is kept as an int. No unit is stated here, so readers must take it from whatever
     * fills the object.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getConferenceName() {
        return conferenceName;
    }

    public void setConferenceName(String conferenceName) {
        this.conferenceName = conferenceName;
    }

    /**
     * The vote type is a bare int code with no constants declared in this class.
     */
    public int getVoteType() {
        return voteType;
    }

    public void setVoteType(int voteType) {
        this.voteType = voteType;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public void setWebViewUrl(String webViewUrl) {
        this.webViewUrl = webViewUrl;
    }

    public String getQuestionnaireId() {
        return questionnaireId;
    }

    public void setQuestionnaireId(String questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public boolean isSupportFace() {
        return supportFace;
    }

    public void setSupportFace(boolean supportFace) {
        this.supportFace = supportFace;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getConferenceNo() {
        return conferenceNo;
    }

    public void setConferenceNo(String conferenceNo) {
        this.conferenceNo = conferenceNo;
    }

    /**
     * String fields print in single quotes, and nulls print as 'null'. Booleans and ints print
     * bare.
     */
    @Override
    public String toString() {
        return "VoteStartResponse{" +
                "endAuto=" + endAuto +
                ", duration=" + duration +
                ", conferenceName='" + conferenceName + '\'' +
                ", voteType=" + voteType +
                ", webViewUrl='" + webViewUrl + '\'' +
                ", questionnaireId='" + questionnaireId + '\'' +
                ", meetingId='" + meetingId + '\'' +
                ", supportFace=" + supportFace +
                ", url='" + url + '\'' +
                ", conferenceNo='" + conferenceNo + '\'' +
                ", newWebViewUrl='" + newWebViewUrl + '\'' +
                '}';
    }

    /**
     * Kept alongside webViewUrl as a separate field, so both URLs can be present at once. Callers
     * choose which one to read.
     */
    public String getNewWebViewUrl() {
        return newWebViewUrl;
    }

    public void setNewWebViewUrl(String newWebViewUrl) {
        this.newWebViewUrl = newWebViewUrl;
    }
}
