package com.selverix.Bean;

public class UserBaseBean {

    private int result;
    private String msg;
    private String data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
