/*
 * Label settings reply. data carries five option lists (gender, feeling, age, state and all
 * labels), and each element is a LabelBean with a key, a value and a selection flag.
 */
package com.selverix.Bean;

import java.util.List;

public class SettingLabelBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<GenderListBean> genderList;
        private List<FeelingListBean> feelingList;
        private List<AgeListBean> ageList;
        private List<StateListBean> stateList;
        private List<LabelAllListBean> labelAllList;

        public List<GenderListBean> getGenderList() {
            return genderList;
        }

        public List<FeelingListBean> getFeelingList() {
            return feelingList;
        }

        public List<AgeListBean> getAgeList() {
            return ageList;
        }

        public List<StateListBean> getStateList() {
            return stateList;
        }

        public List<LabelAllListBean> getLabelAllList() {
            return labelAllList;
        }

        /** One label option; the five lists share its shape. */
        public static class LabelBean {

            /**
             * There is no setter, so the flag stays as parsed, and a missing flag reads as 0,
             * which means not selected.
             */
            private int isSelect;  // 1 已选
            private String value;
            private String key;

            public int getIsSelect() {
                return isSelect;
            }

            public String getValue() {
                return value;
            }

            public String getKey() {
                return key;
            }
        }

        /**
         * Empty subclass. Gson also fills fields declared in a superclass, so elements of each of
         * the five lists get LabelBean's isSelect, value and key.
         */
        public static class GenderListBean extends LabelBean {
        }

        public static class FeelingListBean extends LabelBean {
        }

        public static class AgeListBean extends LabelBean {
        }

        public static class StateListBean extends LabelBean {
        }

        public static class LabelAllListBean extends LabelBean {
        }
    }
}
