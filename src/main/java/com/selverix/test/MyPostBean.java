/*
 * Models a paged list of posts reached as data, then page, then result. Each row holds a post's
 * title, content and time with two counters. Fields have only getters, and every link is null
 * until it is assigned.
 */
package com.selverix.test;

import com.selverix.Bean.BaseBean;

import java.util.List;

public class MyPostBean extends BaseBean {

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

            private List<ResultBean> result;

            public List<ResultBean> getResult() {
                return result;
            }

            public static class ResultBean {

                /**
                 * Both counters are primitive ints, so a row that never had them assigned reads 0,
                 * not null; PostBean keeps its counts as Strings instead.
                 */
                private int post_count;
                private int count;
                private String post_title;
                private String post_content;
                private String post_time;

                public int getPost_count() {
                    return post_count;
                }

                public int getCount() {
                    return count;
                }

                public String getPost_title() {
                    return post_title;
                }

                public String getPost_content() {
                    return post_content;
                }

                public String getPost_time() {
                    return post_time;
                }
            }
        }
    }
}
