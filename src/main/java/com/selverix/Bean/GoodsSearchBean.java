package com.selverix.Bean;

import java.util.List;

public class GoodsSearchBean {

    private int result;
    private String msg;
    private List<DataBean> data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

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
