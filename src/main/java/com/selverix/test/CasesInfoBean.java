/*
 * Holds the parsed reply of the case-details request. Gson fills result, msg and data by matching
 * field names to JSON keys, so these names must stay equal to the keys in the reply.
 * CasesInfoActivity reads result to choose a branch, shows msg on -1, and copies the four text
 * fields of DataBean into its views.
 */
package com.selverix.test;

/**
 * 类描述：案例详情实体类
 **/
public class CasesInfoBean {

    /**
     * Read by CasesInfoActivity, where -1 shows msg and 1 shows data; if the key is missing, Gson
     * leaves the int at 0, which neither branch handles.
     */
    private int result; //-1失败；1成功
    private String msg; //信息
    private DataBean data; //获取返回数据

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
     * The case record nested under the data key; cases_id and cases_delete are parsed, but
     * CasesInfoActivity reads only title, time, content and result.
     */
    public static class DataBean {

        private int cases_id;
        private String cases_title;
        private String cases_content;
        private String cases_result;
        private String cases_time;
        private int cases_delete;

        public int getCases_id() {
            return cases_id;
        }

        public void setCases_id(int cases_id) {
            this.cases_id = cases_id;
        }

        public String getCases_title() {
            return cases_title;
        }

        public void setCases_title(String cases_title) {
            this.cases_title = cases_title;
        }

        public String getCases_content() {
            return cases_content;
        }

        public void setCases_content(String cases_content) {
            this.cases_content = cases_content;
        }

        public String getCases_result() {
            return cases_result;
        }

        public void setCases_result(String cases_result) {
            this.cases_result = cases_result;
        }

        public String getCases_time() {
            return cases_time;
        }

        public void setCases_time(String cases_time) {
            this.cases_time = cases_time;
        }

        public int getCases_delete() {
            return cases_delete;
        }

        public void setCases_delete(int cases_delete) {
            this.cases_delete = cases_delete;
        }
    }
}
