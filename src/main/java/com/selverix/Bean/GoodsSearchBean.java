/*
 * Search-term reply in which data is a plain list rather than a paged object; each entry holds one
 * search_content string.
 */
package com.selverix.Bean;

import java.util.List;

public class GoodsSearchBean extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String search_content;

        public String getSearch_content() {
            return search_content;
        }
    }
}
