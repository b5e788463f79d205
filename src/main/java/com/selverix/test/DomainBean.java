/*
 * Wraps a list of domains, each an id and a name. DataBean also has setters, so a row can be built
 * or changed in code as well as filled from an answer; getData() is null until the list is
 * assigned.
 */
package com.selverix.test;

import com.selverix.Bean.BaseBean;

import java.util.List;

public class DomainBean extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int domain_id;
        private String domain_name;

        public int getDomain_id() {
            return domain_id;
        }

        public void setDomain_id(int domain_id) {
            this.domain_id = domain_id;
        }

        public String getDomain_name() {
            return domain_name;
        }

        public void setDomain_name(String domain_name) {
            this.domain_name = domain_name;
        }
    }
}
