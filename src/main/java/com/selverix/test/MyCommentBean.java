/*
 * Models a paged list of comments reached as data, then page, then result: a list of rows that
 * each hold only a comment's text and time. Each link is a plain field that stays null until
 * something assigns it, so readers walk the chain step by step.
 */
package com.selverix.test;

import com.selverix.Bean.BaseBean;

import java.util.List;

public class MyCommentBean extends BaseBean {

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

                private String comment_content;
                private String comment_time;

                public String getComment_content() {
                    return comment_content;
                }

                public String getComment_time() {
                    return comment_time;
                }
            }
        }
    }
}
