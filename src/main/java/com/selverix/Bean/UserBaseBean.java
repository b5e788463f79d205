/*
 * Reply whose data is a single string rather than an object.
 */
package com.selverix.Bean;

public class UserBaseBean extends BaseBean {

    private String data;

    public String getData() {
        return data;
    }
}
