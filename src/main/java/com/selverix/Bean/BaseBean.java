/*
 * Holds the result code and message that every reply bean extending it shares.
 */
package com.selverix.Bean;

public class BaseBean {

    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
