package com.selverix.Bean;

public class UserAgreementBean {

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

        private NoticeBean notice;

        public NoticeBean getNotice() {
            return notice;
        }

        public static class NoticeBean {

            private String notice_content;

            public String getNotice_content() {
                return notice_content;
            }
        }
    }
}
