/*
 * Agreement text reply nested as data.notice.notice_content. Any missing level parses to null, so
 * callers must check each step of the chain.
 */
package com.selverix.Bean;

public class UserAgreementBean extends BaseBean {

    private DataBean data;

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
