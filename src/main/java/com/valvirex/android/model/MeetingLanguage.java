package com.valvirex.android.model;

/**
 * The meeting's interpretation channels as the server pushes them (notification subtype 47).
 */
public class MeetingLanguage {

    /**
     * One channel, named in Chinese and English; id -1 stands for "no channel".
     */
    public static class Language {
        private int id;
        private String zh_CN;
        private String en_US;
        private boolean selected;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getZh_CN() {
            return zh_CN;
        }

        public void setZh_CN(String zh_CN) {
            this.zh_CN = zh_CN;
        }

        public String getEn_US() {
            return en_US;
        }

        public void setEn_US(String en_US) {
            this.en_US = en_US;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
