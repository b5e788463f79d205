/*
 * Paged fans reply, read as data.page.result. Each result describes one user by icon, name, phone,
 * time, grade, fan count and id, all as text except the count.
 */
package com.selverix.Bean;

import java.util.List;

public class FansPageBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Unlike GoldPageBean's page, this page carries no count, only the result list.
         */
        private PageBean page;

        public PageBean getPage() {
            return page;
        }

        public static class PageBean {

            /**
             * Null, not empty, when the reply has no result array.
             */
            private List<ResultBean> result;

            public List<ResultBean> getResult() {
                return result;
            }

            public static class ResultBean {

                private String user_icon;
                private String user_name;
                private String user_tel;
                private String user_time;
                private String user_grade;
                /**
                 * An Integer rather than an int, so a missing or null fansCount parses to null and
                 * must be checked before unboxing or arithmetic.
                 */
                private Integer fansCount;
                private String user_id;

                public String getUser_icon() {
                    return user_icon;
                }

                public String getUser_name() {
                    return user_name;
                }

                public String getUser_tel() {
                    return user_tel;
                }

                public String getUser_time() {
                    return user_time;
                }

                public String getUser_grade() {
                    return user_grade;
                }

                public Integer getFansCount() {
                    return fansCount;
                }

                public String getUser_id() {
                    return user_id;
                }
            }
        }
    }
}
