/*
 * Carries a user's icon path and name under data, read through getters only; nothing in the class
 * sets them.
 */
package com.selverix.test;

import com.selverix.Bean.BaseBean;

public class MineBean extends BaseBean {

    private DataBean data;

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
