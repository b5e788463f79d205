package com.selverix.Bean;

public class UserSettingBean {

    private int result;
    private String msg;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String user_icon;
        private String user_name;
        private String user_gender;
        private String user_pay_tel;

        public String getUser_icon() {
            return user_icon;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_gender() {
            return user_gender;
        }

        public String getUser_pay_tel() {
            return user_pay_tel;
        }
    }
}
