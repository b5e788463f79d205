package com.selverix.test;

public class MineBean {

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

        public String getUser_icon() {
            return user_icon;
        }

        public String getUser_name() {
            return user_name;
        }
    }
}
