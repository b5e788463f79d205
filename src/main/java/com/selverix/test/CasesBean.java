/*
 * Paged cases reply, read as data.page.result. Each case has an int id, a title and a time, and
 * CasesFragment lists these and opens a case by its id.
 */
package com.selverix.test;

import com.selverix.Bean.BaseBean;

import java.util.List;

/**
 * 类描述：案例列表实体类（/cases/page）
 */
public class CasesBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private PageBean page;

        public PageBean getPage() {
            return page;
        }

        public static class PageBean {

            /**
             * Null when the reply has no result array.
             */
            private List<ResultBean> result;

            public List<ResultBean> getResult() {
                return result;
            }

            public static class ResultBean {

                /**
                 * An int, so a missing id parses to 0; CasesFragment puts it into the bundle under
                 * cases_id.
                 */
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
