package com.selverix.test;

import java.util.List;

/**
 * 类描述：案例列表实体类（/cases/page）
 */
public class CasesBean {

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

        private PageBean page;

        public PageBean getPage() {
            return page;
        }

        public static class PageBean {

            private List<ResultBean> result;

            public List<ResultBean> getResult() {
                return result;
            }

            public static class ResultBean {

                private int cases_id;
                private String cases_title;
                private String cases_time;

                public int getCases_id() {
                    return cases_id;
                }

                public String getCases_title() {
                    return cases_title;
                }

                public String getCases_time() {
                    return cases_time;
                }
            }
        }
    }
}
