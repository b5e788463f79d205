/*
 * Models a paged post list as data, then page, then result. Each ResultBean row carries the
 * author's icon and name, and the post's title, id and two counts. The test's titles() helper
 * casts a post list's adapter items to this ResultBean, so the rows of those lists are these
 * objects. Everything is read through getters, and each link stays null until it is assigned.
 */
package com.selverix.test;

import com.selverix.Bean.BaseBean;

import java.util.List;

public class PostBean extends BaseBean {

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

                private String user_icon;
                private String user_name;
                private String post_last;
                private String post_title;
                /**
                 * post_count and commentCount are Strings, so an absent value reads null rather
                 * than 0; post_id is an int and reads 0.
                 */
                private String post_count;
                private String commentCount;
                private int post_id;

                public String getUser_icon() {
                    return user_icon;
                }

                public String getUser_name() {
                    return user_name;
                }

                public String getPost_last() {
                    return post_last;
                }

                public String getPost_title() {
                    return post_title;
                }

                public String getPost_count() {
                    return post_count;
                }

                public String getCommentCount() {
                    return commentCount;
                }

                public int getPost_id() {
                    return post_id;
                }
            }
        }
    }
}
