/*
 * Withdrawal account reply: data gives the payee's phone, name and identity, plus user_fee, all as
 * strings.
 */
package com.selverix.Bean;

public class GoldCashBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String user_pay_tel;
        private String user_pay_name;
        private String user_pay_identity;
        /**
         * Held as text, so parse it before doing any arithmetic.
         */
        private String user_fee;

        public String getUser_pay_tel() {
            return user_pay_tel;
        }

        public String getUser_pay_name() {
            return user_pay_name;
        }

        public String getUser_pay_identity() {
            return user_pay_identity;
        }

        public String getUser_fee() {
            return user_fee;
        }
    }
}
