/*
 * User settings reply: data holds the user's icon, name, gender and pay phone, all as strings, so
 * decoding gender is left to the caller.
 */
package com.selverix.Bean;

public class UserSettingBean extends BaseBean {

    private DataBean data;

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
