/*
 * Paged gold records reply. data.page carries a count and result entries, and each entry names a
 * user by icon and name, together with a gold fee and a date.
 */
package com.selverix.Bean;

import java.util.List;

public class GoldPageBean extends BaseBean {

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
             * 0 when the reply omits it; it is read separately and is not computed from the result
             * list's size.
             */
            private int count;
            private List<ResultBean> result;

            public int getCount() {
                return count;
            }

            public List<ResultBean> getResult() {
                return result;
            }

            public static class ResultBean {

                private String user_icon;
                private String user_name;
                /**
                 * Amount and date are strings, so parse them before doing arithmetic or sorting.
                 */
                private String gold_fee;
                private String gold_date;

                public String getUser_icon() {
                    return user_icon;
                }

                public String getUser_name() {
                    return user_name;
                }

                public String getGold_fee() {
                    return gold_fee;
                }

                public String getGold_date() {
                    return gold_date;
                }
            }
        }
    }
}
