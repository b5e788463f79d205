/*
 * Lets the user review and change profile labels: a value each for gender, marriage, age and job,
 * plus a multi-select list of categories. initLabel binds the five included sections, then loads
 * their options with the cached user token and pre-selects items flagged isSelect 1. editLabel
 * runs from the next button. It checks the selections in a fixed order and posts the keys of the
 * chosen items, and it closes the screen once the server answers with result 1.
 */
package com.selverix.Activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Base.BaseActivity;
import com.selverix.Bean.BaseBean;
import com.selverix.Bean.SettingLabelBean;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_setting_label)
public class LabelActivity extends BaseActivity{
    @ViewInject(R.id.img_back)
    private ImageView img_back;

    @ViewInject(R.id.include_sex)
    private View include_sex;

    @ViewInject(R.id.include_feeling)
    private View include_feeling;

    @ViewInject(R.id.include_age)
    private View include_age;

    @ViewInject(R.id.include_job)
    private View include_job;

    @ViewInject(R.id.include_label)
    private View include_label;

    @ViewInject(R.id.tv_next)
    private TextView tv_next;

    /**
     * The category selector. It is the only LabelsView set to multi-select here, and editLabel
     * requires at least four of its items.
     */
    private LabelsView labels;

    /**
     * This and the three fields below are found inside their included sections in initLabel. They
     * are null until that method runs, and editLabel reads all of them.
     */
    private LabelsView label_sex;

    private LabelsView label_feeling;

    private LabelsView label_age;

    private LabelsView label_job;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initLabel();
    }

    @Event({R.id.img_back,R.id.tv_next})
    private void onClick(View v) {
        if (!fastClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_next:
                editLabel();
                break;
        }
    }

    /**
     * Every included section uses the same tv_name and label ids. Each section's title and
     * LabelsView are therefore looked up inside its own include view, not from the activity.
     */
    public void initLabel(){
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        ((TextView)include_sex.findViewById(R.id.tv_name)).setText(" · 性别");
        label_sex = include_sex.findViewById(R.id.label);
        ((TextView)include_feeling.findViewById(R.id.tv_name)).setText(" · 婚育");
        label_feeling = include_feeling.findViewById(R.id.label);
        ((TextView)include_age.findViewById(R.id.tv_name)).setText(" · 年龄");
        label_age = include_age.findViewById(R.id.label);
        ((TextView)include_job.findViewById(R.id.tv_name)).setText(" · 职业");
        label_job = include_job.findViewById(R.id.label);
        ((TextView)include_label.findViewById(R.id.tv_name)).setText(" · 类目");
        labels = include_label.findViewById(R.id.label);
        labels.setSelectType(LabelsView.SelectType.MULTI);
        RequestParams params = new RequestParams("http://203.0.113.1/label/labelInfo");
        // Only the cached user token is sent. Each option in the response carries the isSelect
        // flag used below to pre-select it.
        params.addBodyParameter("user_token", CacheUtils.getString("user_token"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                final SettingLabelBean bean = new Gson().fromJson(result, SettingLabelBean.class);
                // A response that parses to nothing ends without any message, unlike a result
                // other than 1, which shows the server's msg; onFinished still closes the dialog.
                if (EmptyUtils.isEmpty(bean)) {
                    return;
                }
                if (bean.getResult() != 1) {
                    showToast(bean.getMsg());
                    return;
                }
                label_sex.setLabels(bean.getData().getGenderList(), new LabelsView.LabelTextProvider<SettingLabelBean.DataBean.GenderListBean>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, SettingLabelBean.DataBean.GenderListBean data) {
                        // getLabelText runs once per item while setLabels builds the labels, so an
                        // item flagged 1 gets selected by its position as its label is made. Each
                        // such call passes only its own position.
                        if (data.getIsSelect() == 1) {
                            label_sex.setSelects(new int[]{position});
                        }
                        return data.getValue();
                    }
                });
                label_feeling.setLabels(bean.getData().getFeelingList(), new LabelsView.LabelTextProvider<SettingLabelBean.DataBean.FeelingListBean>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, SettingLabelBean.DataBean.FeelingListBean data) {
                        if (data.getIsSelect() == 1) {
                            label_feeling.setSelects(new int[]{position});
                        }
                        return data.getValue();
                    }
                });
                label_age.setLabels(bean.getData().getAgeList(), new LabelsView.LabelTextProvider<SettingLabelBean.DataBean.AgeListBean>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, SettingLabelBean.DataBean.AgeListBean data) {
                        if (data.getIsSelect() == 1) {
                            label_age.setSelects(new int[]{position});
                        }
                        return data.getValue();
                    }
                });
                label_job.setLabels(bean.getData().getStateList(), new LabelsView.LabelTextProvider<SettingLabelBean.DataBean.StateListBean>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, SettingLabelBean.DataBean.StateListBean data) {
                        if (data.getIsSelect() == 1) {
                            label_job.setSelects(new int[]{position});
                        }
                        return data.getValue();
                    }
                });
                // For the multi-select categories, the flagged positions are gathered first and
                // applied after setLabels in one setSelects call, so all of them are passed
                // together. For example, flags on items 0, 2 and 5 give setSelects with 0, 2 and
                // 5.
                final List<Integer> list = new ArrayList<>();
                labels.setLabels(bean.getData().getLabelAllList(), new LabelsView.LabelTextProvider<SettingLabelBean.DataBean.LabelAllListBean>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, SettingLabelBean.DataBean.LabelAllListBean data) {
                        if (data.getIsSelect() == 1) {
                            list.add(position);
                        }
                        return data.getValue();
                    }
                });
                labels.setSelects(list);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads the current selection of all five sections and checks them in the order age, gender,
     * marriage, job, categories. The first problem shows a toast naming it and stops the method.
     * The loading dialog appears only after every check passes.
     */
    public void editLabel(){
        List<SettingLabelBean.DataBean.AgeListBean> selectAge = label_age.getSelectLabelDatas();
        List<SettingLabelBean.DataBean.GenderListBean> selectSex = label_sex.getSelectLabelDatas();
        List<SettingLabelBean.DataBean.FeelingListBean> selectFeeling = label_feeling.getSelectLabelDatas();
        List<SettingLabelBean.DataBean.StateListBean> selectJob = label_job.getSelectLabelDatas();
        List<SettingLabelBean.DataBean.LabelAllListBean> selectLabels = labels.getSelectLabelDatas();
        if (EmptyUtils.isEmpty(selectAge)) {
            showToast("请选择年龄");
            return;
        }
        if (EmptyUtils.isEmpty(selectSex)) {
            showToast("请选择性别");
            return;
        }
        if (EmptyUtils.isEmpty(selectFeeling)) {
            showToast("请选择婚育");
            return;
        }
        if (EmptyUtils.isEmpty(selectJob)) {
            showToast("请选择职业");
            return;
        }
        // Fewer than four categories is rejected: with three chosen, the toast asks for at least
        // four and nothing is sent.
        if (EmptyUtils.isEmpty(selectLabels) || selectLabels.size() < 4) {
            showToast("请至少选择四个类目");
            return;
        }
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        StringBuffer buffer = new StringBuffer();
        // Keys are joined with a comma after each one, the last included; keys 3, 7, 8 and 12 give
        // "3,7,8,12,".
        for (SettingLabelBean.DataBean.LabelAllListBean b : selectLabels) {
            buffer.append(b.getKey());
            buffer.append(",");
        }
        RequestParams params = new RequestParams("http://203.0.113.1/label/editLabel");
        params.addBodyParameter("user_token", CacheUtils.getString("user_token"));
        // Only the first selected item of each single-value section is sent; get(0) ignores any
        // others.
        params.addBodyParameter("user_gender",String.valueOf(selectSex.get(0).getKey()));
        params.addBodyParameter("user_feeling",String.valueOf(selectFeeling.get(0).getKey()));
        params.addBodyParameter("user_state",String.valueOf(selectJob.get(0).getKey()));
        params.addBodyParameter("user_age",String.valueOf(selectAge.get(0).getKey()));
        params.addBodyParameter("label",buffer.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = new Gson().fromJson(result, BaseBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    return;
                }
                // Here any result other than 1 counts as failure and shows the server's msg. On
                // success the screen closes, then a confirmation toast is shown.
                if (bean.getResult() != 1) {
                    showToast(bean.getMsg());
                    return;
                }
                finish();
                showToast("修改成功！");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, so the dialog is dismissed in each
                // case.
                dialog.dismiss();
            }
        });
    }
}
