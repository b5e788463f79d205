package com.selverix.Bean;

public class NoticeInfoBean {

    private int result;
    private String msg;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String notice_time;
        private String notice_title;
        private String notice_content;
        private String notice_src;

        public String getNotice_time() {
            return notice_time;
        }

        public String getNotice_title() {
            return notice_title;
        }

        public String getNotice_content() {
            return notice_content;
        }

        public String getNotice_src() {
            return notice_src;
        }
    }
}
