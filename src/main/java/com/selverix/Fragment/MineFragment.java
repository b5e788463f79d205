/*
 * Shows the signed-in user's profile screen, with a header, earnings figures and a grid of menu
 * tiles. xUtils injection builds the view, binds the annotated fields and sends clicks on the
 * listed views to one handler. The tiles get their icons and labels once the view exists, and the
 * user's data is reloaded every time the fragment resumes. If no token is cached, ChooseActivity
 * is opened; otherwise a POST with the token returns a UserInfoBean whose fields fill the labels
 * and the level badge. The icon URL and the user code are also saved to preferences.
 */
package com.selverix.Fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverix.Activity.about.AboutActivity;
import com.selverix.Activity.care.CareActivity;
import com.selverix.Activity.fans.FansActivity;
import com.selverix.Activity.fans.InvitationActivity;
import com.selverix.Activity.feedback.FeedbackAddActivity;
import com.selverix.Activity.gold.CashActivity;
import com.selverix.Activity.gold.GoldActivity;
import com.selverix.Activity.gold.GoldPageActivity;
import com.selverix.Activity.notice.NoticeActivity;
import com.selverix.Activity.settings.SettingActivity;
import com.selverix.Activity.user.ChooseActivity;
import com.selverix.Base.BaseFragment;
import com.selverix.Bean.UserInfoBean;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.selverix.Utils.SpConstants;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_mine)
public class MineFragment extends BaseFragment {

    @ViewInject(R.id.img_icon)
    private ImageView img_icon;

    @ViewInject(R.id.img_level)
    private ImageView img_level;

    @ViewInject(R.id.img_setting)
    private ImageView img_setting;

    @ViewInject(R.id.img_talk)
    private ImageView img_talk;

    @ViewInject(R.id.rl_money)
    private RelativeLayout rl_money;

    @ViewInject(R.id.tv_name)
    private TextView tv_name;

    @ViewInject(R.id.tv_code)
    private TextView tv_code;

    @ViewInject(R.id.tv_copy)
    private TextView tv_copy;

    @ViewInject(R.id.tv_fans)
    private TextView tv_fans;

    @ViewInject(R.id.tv_money)
    private TextView tv_money;

    @ViewInject(R.id.tv_now_estimate)
    private TextView tv_now_estimate;

    @ViewInject(R.id.tv_today_fee)
    private TextView tv_today_fee;

    @ViewInject(R.id.tv_up_estimate)
    private TextView tv_up_estimate;

    @ViewInject(R.id.tv_up_fee)
    private TextView tv_up_fee;

    @ViewInject(R.id.tv_cash)
    private TextView tv_cash;

    /**
     * Each include_* view is a copy of one shared tile layout, so its inner img_icon and tv_name
     * are not injected here but looked up inside the include by init.
     */
    @ViewInject(R.id.include_gold)
    private View include_gold;

    @ViewInject(R.id.include_pay)
    private View include_pay;

    @ViewInject(R.id.include_fans)
    private View include_fans;

    @ViewInject(R.id.include_invite)
    private View include_invite;

    @ViewInject(R.id.include_new)
    private View include_new;

    @ViewInject(R.id.include_collect)
    private View include_collect;

    @ViewInject(R.id.include_problem)
    private View include_problem;

    @ViewInject(R.id.include_care)
    private View include_care;

    @ViewInject(R.id.include_notice)
    private View include_notice;

    @ViewInject(R.id.include_feedback)
    private View include_feedback;

    @ViewInject(R.id.include_about)
    private View include_about;


    /**
     * Re-read from CacheUtils on every checkUser call; an empty value is treated as not signed in.
     */
    private String user_token = null;

    /**
     * Holds the last decoded response; it is null until the first request succeeds and is replaced
     * on each later success.
     */
    private UserInfoBean bean = null;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout named in @ContentView and fills every @ViewInject field, so those
        // fields are null until this returns.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run after injection because it reads the include_* fields.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on first creation, so the figures refresh each time the
        // user comes back from another screen.
        checkUser();
    }


    /**
     * Called for clicks on each listed id; an id with no case in the switch below passes through
     * with no action.
     */
    @Event(value = {R.id.img_icon, R.id.img_setting, R.id.include_notice, R.id.include_care,
                    R.id.include_gold, R.id.include_pay, R.id.include_fans, R.id.include_invite, R.id.include_new, R.id.include_collect,
                    R.id.include_problem, R.id.include_feedback, R.id.include_about, R.id.rl_money, R.id.tv_cash, R.id.tv_copy})
    private void onClick(View view){
        // A click is acted on only when fastClick() returns true.
        if (fastClick()) {
            switch (view.getId()) {
                // The avatar and the settings icon both open SettingActivity.
                case R.id.img_icon:{
                    startActivity(SettingActivity.class);
                }break;
                case R.id.img_setting:{
                    startActivity(SettingActivity.class);
                }break;

                case R.id.include_about:{
                    startActivity(AboutActivity.class);
                }break;

                case R.id.include_care:{
                    startActivity(CareActivity.class);
                }break;

                case R.id.include_fans:{
                    startActivity(FansActivity.class);
                }break;

                case R.id.include_feedback:{
                    startActivity(FeedbackAddActivity.class);
                }break;

                case R.id.include_gold:{
                    startActivity(GoldActivity.class);
                }break;

                case R.id.include_invite:{
                    startActivity(InvitationActivity.class);
                }break;

                case R.id.include_notice:{
                    startActivity(NoticeActivity.class);
                }break;

                case R.id.rl_money:{
                    startActivity(GoldPageActivity.class);
                }break;

                case R.id.tv_cash:{
                    startActivity(CashActivity.class);
                }break;

                case R.id.tv_copy:{
                    // Copies whatever tv_code currently shows, so before the first successful load
                    // it copies the layout's initial text.
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("code", tv_code.getText().toString()));
                    showToast("邀请码已成功复制到剪切板");
                }break;
            }
        }
    }


    /**
     * Either redirects to sign-in or fetches and displays the profile; the UI is updated only
     * inside the callback.
     */
    private void checkUser(){
        user_token = CacheUtils.getString("user_token");
        if (EmptyUtils.isEmpty(user_token)){
            // No request is sent without a token, and the current display is left unchanged.
            startActivity(ChooseActivity.class);
        }else {
            RequestParams params = new RequestParams("http://203.0.113.1/user/user");
            params.addBodyParameter("user_token", user_token);
            // The dialog is shown before the post and is dismissed in onFinished, which closes it
            // whether the request succeeds or fails.
            final LoadingDialog dialog = showLoadingDialog();
            dialog.show();
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Gson returns null for an empty body, and the check below catches that before
                    // any getter is called.
                    bean = new Gson().fromJson(result, UserInfoBean.class);
                    if (EmptyUtils.isEmpty(bean)){
                        showToast();
                    }else {
                        // A result of -1 marks a server-side failure whose message is shown; any
                        // other value is treated as success.
                        if (bean.getResult() == -1){
                            showToast(bean.getMsg());
                        }else {
                            // user_icon is a path appended to the host. The same full URL is
                            // loaded with the circle option and also stored through SpConstants.
                            x.image().bind(img_icon, "http://203.0.113.1" + bean.getData().getUser_icon(), getCircleOption());
                            String strImgUrl = "http://203.0.113.1" + bean.getData().getUser_icon();


                            SpConstants.setuser_icon(getMyContext(),strImgUrl);

                            // Grades "1" and "0" select their own badges; any other string, such
                            // as "2" or "5", gets the level 2 badge.
                            if(bean.getData().getUser_grade().equals("1")){
                                img_level.setImageResource(R.mipmap.icon_level_1);
                            }else if(bean.getData().getUser_grade().equals("0")){
                                img_level.setImageResource(R.mipmap.icon_level_0);
                            }else{
                                img_level.setImageResource(R.mipmap.icon_level_2);
                            }


                            // The values are placed into the labels as the bean returns them, with
                            // only a fixed text or currency prefix added.
                            tv_name.setText(bean.getData().getUser_name());
                            tv_code.setText(bean.getData().getUser_code());
                            tv_fans.setText("粉丝 " + bean.getData().getFansCount());
                            tv_money.setText("余额 ￥" + bean.getData().getFee());
                            tv_now_estimate.setText("￥" + bean.getData().getFeeEstimate());
                            tv_today_fee.setText("￥" + bean.getData().getDayFee());
                            tv_up_fee.setText("￥" + bean.getData().getUpFee());
                            tv_up_estimate.setText("￥" + bean.getData().getUpFeeEstimate());

                            // The user code is also written to the "buy" preferences file; commit
                            // writes it synchronously before returning.
                            SharedPreferences.Editor edit = getMyContext().getSharedPreferences("buy", Context.MODE_PRIVATE).edit();
                            edit.putString("user_code", bean.getData().getUser_code());
                            edit.commit();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On a network or callback error, a generic toast is shown and the previously
                    // displayed values stay in place.
                    showToast();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // onFinished runs after success or error, so the dialog opened before the
                    // request is closed on either path.
                    dialog.dismiss();
                }
            });
        }
    }


    /**
     * Fills the eleven include tiles. Every include reuses the ids img_icon and tv_name, so each
     * lookup is scoped to its own include to reach that tile's copy.
     */
    private void init(){
        ImageView img_gold = include_gold.findViewById(R.id.img_icon);
        img_gold.setImageResource(R.mipmap.icon_gold);
        TextView name_gold = include_gold.findViewById(R.id.tv_name);
        name_gold.setText("收益");

        ImageView img_pay = include_pay.findViewById(R.id.img_icon);
        img_pay.setImageResource(R.mipmap.icon_pay);
        TextView name_pay = include_pay.findViewById(R.id.tv_name);
        name_pay.setText("订单");

        ImageView img_fans = include_fans.findViewById(R.id.img_icon);
        img_fans.setImageResource(R.mipmap.icon_fans);
        TextView name_fans = include_fans.findViewById(R.id.tv_name);
        name_fans.setText("粉丝");

        ImageView invite = include_invite.findViewById(R.id.img_icon);
        invite.setImageResource(R.mipmap.icon_invite);
        TextView name_invite = include_invite.findViewById(R.id.tv_name);
        name_invite.setText("邀请");

        ImageView img_new = include_new.findViewById(R.id.img_icon);
        img_new.setImageResource(R.mipmap.icon_new);
        TextView name_new = include_new.findViewById(R.id.tv_name);
        name_new.setText("新手指引");

        ImageView img_collect = include_collect.findViewById(R.id.img_icon);
        img_collect.setImageResource(R.mipmap.icon_collect);
        TextView name_collect = include_collect.findViewById(R.id.tv_name);
        name_collect.setText("我的收藏");

        ImageView img_problem = include_problem.findViewById(R.id.img_icon);
        img_problem.setImageResource(R.mipmap.icon_problem);
        TextView name_problem = include_problem.findViewById(R.id.tv_name);
        name_problem.setText("常见问题");

        ImageView img_care = include_care.findViewById(R.id.img_icon);
        img_care.setImageResource(R.mipmap.icon_care);
        TextView  name_care = include_care.findViewById(R.id.tv_name);
        name_care.setText("专属客服");

        ImageView img_notice = include_notice.findViewById(R.id.img_icon);
        img_notice.setImageResource(R.mipmap.icon_notice);
        TextView name_notice = include_notice.findViewById(R.id.tv_name);
        name_notice.setText("官方公告");

        ImageView img_feedback = include_feedback.findViewById(R.id.img_icon);
        img_feedback.setImageResource(R.mipmap.icon_feedback);
        TextView name_feedback = include_feedback.findViewById(R.id.tv_name);
        name_feedback.setText("意见反馈");

        ImageView img_about = include_about.findViewById(R.id.img_icon);
        img_about.setImageResource(R.mipmap.icon_about);
        TextView name_about = include_about.findViewById(R.id.tv_name);
        name_about.setText("关于我们");
    }
}
