/*
 * Paged notice list reply, read as data.page.result. Each entry gives a notice's title, time,
 * source and id.
 */
package com.selverix.Bean;

import java.util.List;

public class NoticePageBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private PageBean page;

        public PageBean getPage() {
            return page;
        }

        public static class PageBean {

            /**
             * Null, not empty, when the reply has no result array, so check it before iterating.
             */
            private List<ResultBean> result;

            public List<ResultBean> getResult() {
                return result;
            }

            public static class ResultBean {

                private String notice_title;
                private String notice_time;
                private String notice_src;
                /**
                 * The notice id is text here, unlike CasesBean's int cases_id, so pass it on as a
                 * string.
                 */
                private String notice_id;

                public String getNotice_title() {
                    return notice_title;
                }

                public String getNotice_time() {
                    return notice_time;
                }

                public String getNotice_src() {
                    return notice_src;
                }

                public String getNotice_id() {
                    return notice_id;
                }
            }
        }
    }
}
