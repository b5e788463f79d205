/*
 * Classification reply with two lists: left-side categories, each with a name, id and a selection
 * flag that can be changed after parsing, and right-side entries, each with an icon, name and id.
 */
package com.selverix.Bean;

import java.util.List;

public class ClassifyBean extends BaseBean {

    /**
     * Null when the reply has no data object, since Gson leaves absent fields at their defaults.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<LeftListBean> leftList;
        private List<RightListBean> rightList;

        public List<LeftListBean> getLeftList() {
            return leftList;
        }

        public List<RightListBean> getRightList() {
            return rightList;
        }

        public static class LeftListBean {

            private String name;
            private int isSelect;  // 1 选中
            private String id;

            public String getName() {
                return name;
            }

            public int getIsSelect() {
                return isSelect;
            }

            /**
             * The only setter in this reply, so the selected category can be moved on the client
             * after parsing while every other field stays as the server sent it.
             */
            public void setIsSelect(int isSelect) {
                this.isSelect = isSelect;
            }

            public String getId() {
                return id;
            }
        }

        public static class RightListBean {

            private String icon;
            private String name;
            private String id;

            public String getIcon() {
                return icon;
            }

            public String getName() {
                return name;
            }

            public String getId() {
                return id;
            }
        }
    }
}
