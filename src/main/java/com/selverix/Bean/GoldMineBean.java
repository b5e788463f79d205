/*
 * Models a response as an int result, a String msg and a nested DataBean of eight String values,
 * each reached only through a plain getter and setter pair. Nothing is validated or converted:
 * every value in DataBean is kept exactly as a String, so parsing to numbers and any formatting
 * fall to the caller. Any field that was never set stays null, except result, which stays 0.
 */
package com.selverix.Bean;

public class GoldMineBean {

    /**
     * Primitive int, so an unset or missing value reads as 0 rather than null.
     */
    private int result;
    private String msg;
    /**
     * Stays null until setData runs; callers must check it before reading any nested value.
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
     * Static nested class, so it can be built on its own without a GoldMineBean instance.
     */
    public static class DataBean {

        private String fee;
        private String dayNumber;
        private String dayFee;
        private String feeEstimate;
        private String dayFeeEstimate;
        private String allFee;
        private String upFee;
        private String upFeeEstimate;

        public String getUpFeeEstimate() {
            return upFeeEstimate;
        }

        public void setUpFeeEstimate(String upFeeEstimate) {
            this.upFeeEstimate = upFeeEstimate;
        }

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public String getDayNumber() {
            return dayNumber;
        }

        public void setDayNumber(String dayNumber) {
            this.dayNumber = dayNumber;
        }

        public String getDayFee() {
            return dayFee;
        }

        public void setDayFee(String dayFee) {
            this.dayFee = dayFee;
        }

        public String getFeeEstimate() {
            return feeEstimate;
        }

        public void setFeeEstimate(String feeEstimate) {
            this.feeEstimate = feeEstimate;
        }

        public String getDayFeeEstimate() {
            return dayFeeEstimate;
        }

        public void setDayFeeEstimate(String dayFeeEstimate) {
            this.dayFeeEstimate = dayFeeEstimate;
        }

        public String getAllFee() {
            return allFee;
        }

        public void setAllFee(String allFee) {
            this.allFee = allFee;
        }

        public String getUpFee() {
            return upFee;
        }

        public void setUpFee(String upFee) {
            this.upFee = upFee;
        }
    }
}
