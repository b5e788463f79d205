/*
 * Paged withdrawal history reply. data.page holds a count and the result list, and each withdrawal
 * has a type, a fee and a time.
 */
package com.selverix.Bean;

import java.util.List;

public class GoldCashPageBean extends BaseBean {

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
             * 0 when the reply omits it. It is read from the server as its own field and is not
             * derived from the size of result.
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

                /**
                 * A missing cash_type parses to 0, so such an entry falls in the first kind.
                 */
                private int cash_type;  // 0 微信，其它 支付宝
                /**
                 * Fee and time are strings and need parsing before sums or comparisons.
                 */
                private String cash_fee;
                private String cash_time;

                public int getCash_type() {
                    return cash_type;
                }

                public String getCash_fee() {
                    return cash_fee;
                }

                public String getCash_time() {
                    return cash_time;
                }
            }
        }
    }
}
