/*
 * Single-notice reply: data holds one notice's time, title, content and source, unlike
 * NoticePageBean's list.
 */
package com.selverix.Bean;

public class NoticeInfoBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String notice_time;
        private String notice_title;
        private String notice_content;
        /**
         * Null when the field is absent; nothing here checks its form.
         */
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
