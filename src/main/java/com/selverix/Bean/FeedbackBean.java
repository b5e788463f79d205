/*
 * Paged feedback history reply, read as data.page.result. Each entry gives the feedback text, its
 * time and the attached images.
 */
package com.selverix.Bean;

import java.util.List;

public class FeedbackBean extends BaseBean {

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
             * Null when the reply carries no result array, so check it before iterating.
             */
            private List<ResultBean> result;

            public List<ResultBean> getResult() {
                return result;
            }

            public static class ResultBean {

                private String feedback_content;
                private String feedback_time;
                /**
                 * Kept as one string; callers split it themselves, and it is null when the entry
                 * has no images field.
                 */
                private String images;  // 逗号分隔的图片路径

                public String getFeedback_content() {
                    return feedback_content;
                }

                public String getFeedback_time() {
                    return feedback_time;
                }

                public String getImages() {
                    return images;
                }
            }
        }
    }
}
