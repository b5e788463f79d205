/*
 * Models a response as an int result, a String msg and a nested DataBean holding ten String values
 * about a user, each with a plain getter and setter. Every value is a String kept as given, so
 * callers convert and check it themselves. Any field never set stays null, except result, which
 * stays 0.
 */
package com.selverix.Bean;

public class UserInfoBean {

    /**
     * Primitive int, so absent input leaves it at 0.
     */
    private int result;
    private String msg;
    /**
     * Null until setData runs; read it with a null check before reaching into DataBean.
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
     * Static nested, so it is created without a UserInfoBean instance; field names mix underscore
     * and camel case and must match their keys exactly for name-based mapping.
     */
    public static class DataBean {

        private String user_name;
        private String fee;
        private String dayFee;
        private String user_icon;
        /**
         * A String like every other field here, so compared as text "10" sorts before "9"; parse
         * it before comparing.
         */
        private String fansCount;
        private String user_grade;
        private String feeEstimate;
        private String upFee;
        private String upFeeEstimate;
        private String user_code;

        public String getUser_code() {
            return user_code;
        }

        public void setUser_code(String user_code) {
            this.user_code = user_code;
        }

        public String getUpFeeEstimate() {
            return upFeeEstimate;
        }

        public void setUpFeeEstimate(String upFeeEstimate) {
            this.upFeeEstimate = upFeeEstimate;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public String getDayFee() {
            return dayFee;
        }

        public void setDayFee(String dayFee) {
            this.dayFee = dayFee;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public void setUser_icon(String user_icon) {
            this.user_icon = user_icon;
        }

        public String getFansCount() {
            return fansCount;
        }

        public void setFansCount(String fansCount) {
            this.fansCount = fansCount;
        }

        public String getUser_grade() {
            return user_grade;
        }

        public void setUser_grade(String user_grade) {
            this.user_grade = user_grade;
        }

        public String getFeeEstimate() {
            return feeEstimate;
        }

        public void setFeeEstimate(String feeEstimate) {
            this.feeEstimate = feeEstimate;
        }

        public String getUpFee() {
            return upFee;
        }

        public void setUpFee(String upFee) {
            this.upFee = upFee;
        }
    }
}
