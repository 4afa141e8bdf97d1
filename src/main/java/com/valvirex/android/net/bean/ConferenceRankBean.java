/*
 * Holds one entry of a ranking: its position, the user's id and name, acvtor, a meeting duration,
 * a praise count and whether it has been praised, plus a currentWeek flag. The seven-argument
 * constructor fills every field except currentWeek, which stays false until setCurrentWeek is
 * called. The no-argument constructor leaves all numbers at 0, both flags false and both strings
 * null, so that setters can fill the bean one field at a time.
 */
package com.valvirex.android.net.bean;

public class ConferenceRankBean {
    /**
     * Only setCurrentWeek changes this field; neither constructor takes it, so any bean built with
     * the full constructor starts with it false.
     */
    private boolean currentWeek;
    private int ranking;
    private long userId;
    private String userName;
    private String acvtor;
    private long meetingDuration;
    private int praiseNum;
    private boolean praised;

    public ConferenceRankBean() {
    }

    public ConferenceRankBean(int ranking, long userId, String userName, String acvtor, long meetingDuration, int praiseNum, boolean praised) {
        this.ranking = ranking;
        this.userId = userId;
        this.userName = userName;
        this.acvtor = acvtor;
        this.meetingDuration = meetingDuration;
        this.praiseNum = praiseNum;
        this.praised = praised;
    }

    public boolean isCurrentWeek() {
        return currentWeek;
    }

    public void setCurrentWeek(boolean currentWeek) {
        this.currentWeek = currentWeek;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAcvtor() {
        return acvtor;
    }

    public void setAcvtor(String acvtor) {
        this.acvtor = acvtor;
    }

    public long getMeetingDuration() {
        return meetingDuration;
    }

    public void setMeetingDuration(long meetingDuration) {
        this.meetingDuration = meetingDuration;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    /**
     * Builds a debug string from the seven constructor fields in declaration order, leaving out
     * currentWeek. A null name or acvtor prints as 'null' inside the quotes, for example
     * userName='null'.
     */
    @Override
    public String toString() {
        return "ConferenceRankBean{" +
                "ranking=" + ranking +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", acvtor='" + acvtor + '\'' +
                ", meetingDuration=" + meetingDuration +
                ", praiseNum=" + praiseNum +
                ", praised=" + praised +
                '}';
    }

}
