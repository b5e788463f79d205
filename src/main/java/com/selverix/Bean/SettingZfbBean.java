/*
 * Models a response as an int result, a String msg and a nested DataBean of six String user
 * fields, each set and read through a plain getter and setter. Values are stored as given, with no
 * checks, masking or conversion, so whatever a caller puts in a field is exactly what its getter
 * returns.
 */
package com.selverix.Bean;

public class SettingZfbBean {

    /**
     * Primitive int, so it reads as 0 when never set.
     */
    private int result;
    private String msg;
    /**
     * Null until setData runs, so nested fields can't be read without a check first.
     */
    private DataBean data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Field names keep their underscore form, so any name-based JSON mapping must use these exact
     * keys.
     */
    public static class DataBean {

        private String user_pay_identity_secret;
        private String user_pay_name;
        private String user_tel_secret;
        private String user_pay_tel;
        private String user_tel;
        private String user_pay_identity;

        public String getUser_pay_name() {
            return user_pay_name;
        }

        public void setUser_pay_name(String user_pay_name) {
            this.user_pay_name = user_pay_name;
        }

        public String getUser_tel_secret() {
            return user_tel_secret;
        }

        public void setUser_tel_secret(String user_tel_secret) {
            this.user_tel_secret = user_tel_secret;
        }

        public String getUser_pay_tel() {
            return user_pay_tel;
        }

        public void setUser_pay_tel(String user_pay_tel) {
            this.user_pay_tel = user_pay_tel;
        }

        public String getUser_tel() {
            return user_tel;
        }

        public void setUser_tel(String user_tel) {
            this.user_tel = user_tel;
        }

        public String getUser_pay_identity() {
            return user_pay_identity;
        }

        public void setUser_pay_identity(String user_pay_identity) {
            this.user_pay_identity = user_pay_identity;
        }

        public String getUser_pay_identity_secret() {
            return user_pay_identity_secret;
        }

        public void setUser_pay_identity_secret(String user_pay_identity_secret) {
            this.user_pay_identity_secret = user_pay_identity_secret;
        }
    }
}
