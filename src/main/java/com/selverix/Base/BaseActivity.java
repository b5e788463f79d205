/*
 * Gives subclassed activities a shared toolkit: a transparent status bar and portrait lock on
 * creation, registration with the CacheActivity list, tagged logging, intent shortcuts, toast,
 * alert and action-sheet helpers, loading dialogs, and a one-second click throttle. Subclasses
 * call these from their own lifecycle and click handlers. The only state this class holds is the
 * time of the last accepted click, kept per instance.
 */
package com.selverix.Base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.selverix.R;
import com.selverix.Utils.CacheActivity;
import com.selverix.Utils.LoadingDialog;
import com.selverix.Utils.MyApp;
import com.selverix.Utils.ToastWidget;
import com.ccr.swipe.view.SwipeBackActivity;
import com.gyf.immersionbar.ImmersionBar;

import org.xutils.image.ImageOptions;

public abstract class BaseActivity extends SwipeBackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏透明和间距处理
        ImmersionBar
                .with(this)
                .init();
        // Forces portrait for every subclass, overriding whatever orientation its manifest entry
        // requests.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void addActivity(Activity activity){
        // Skips activities already in the list, so repeated calls from the same activity register
        // it only once.
        if (!CacheActivity.activityList.contains(activity)){
            CacheActivity.addActivity(activity);
        }
    }

    public void finishActivity(){
        // Delegates entirely to CacheActivity, since this class keeps no activity list of its own.
        CacheActivity.finishActivity();
    }

    public void log(Object msg) {
        // String.valueOf turns a null msg into the text "null" instead of throwing; the fixed tag
        // lets all helper output be filtered together.
        Log.e("----MyResult----", String.valueOf(msg));

    }

    public void log(){
        // Writes a fixed multi-line banner under the same tag as log(Object).
        Log.e("----MyResult----", "/** * * ━━━━━━神兽出没━━━━━━ \n" +
                "* 　　　┏┓　　　┏┓ \n" +
                "* 　　┃　　　　　　　┃ \n" +
                "* 　　┃　　　━　　　┃ \n" +
                "* 　　┃　┳┛　┗┳　┃ \n" +
                "* 　　┃　　　　　　　┃ \n" +
                "* 　　┃　　　┻　　　┃ \n" +
                "* 　　┃　　　　　　　┃ \n" +
                "* 　　┗━┓　　　┏━┛Code is far away from bug with the animal rotecting \n" +
                "* 　　　　┃　　　┃ 神兽保佑,代码无bug \n" +
                "* 　　　　┃　　　┃ \n" +
                "* 　　　　┃　　　┗━━━┓ \n" +
                "* 　　　　┃　　　　　　　┣┓ \n" +
                "* 　　　　┃　　　　　　　┏┛ \n" +
                "* 　　　　┗┓┓┏━┳┓┏┛ \n" +
                "* 　　　　　┃┫┫　┃┫┫ \n" +
                "* 　　　　　┗┻┛　┗┻┛ \n" +
                "* * ━━━━━━感觉萌萌哒━━━━━━"
                + " */");
    }

    /**
     * 获取当前应用上下文
     */
    public Context getMyContext() {
        return MyApp.getContext();
    }

    private long lastClick = 0L;

    /**
     * Returns true only when more than 1000 ms have passed since the last accepted click, and
     * records the time only then; rejected clicks leave lastClick untouched. With lastClick at 0
     * the first call passes, a call 500 ms later returns false, and one at 1200 ms returns true.
     */
    protected boolean fastClick() {//复杂点击事件防止双击
        long timeD = System.currentTimeMillis() - lastClick;
        if (timeD <= 1000) {
            return false;
        }
        lastClick = System.currentTimeMillis();
        return true;
    }

    public void startActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    public void startActivity(Class<?> cls, Bundle bun) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        // A null bundle just starts the activity with no extras.
        if (bun != null) {
            intent.putExtras(bun);
        }
        startActivity(intent);
    }


    public void startActivityForResult(Class<?> cls, Bundle bun, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bun != null) {
            intent.putExtras(bun);
        }
        // The result comes back to this activity's onActivityResult, tagged with requestCode.
        startActivityForResult(intent, requestCode);
    }

    protected void showToast(Object msg) {
        ToastWidget.show(String.valueOf(msg));
    }

    protected void showToast() {
        ToastWidget.show("网络异常，请稍后重试");
    }

    protected void showDialog(String msg, OnItemClickListener onItemClickListener) {
        // Shows a cancel label and a single confirm label, and both presses are reported to
        // onItemClickListener; setCancelable(true) lets the alert be dismissed without pressing
        // either.
        new AlertView("提示", msg, "取消", new String[]{"确定"}, null, this, AlertView.Style.Alert, onItemClickListener)
                .setCancelable(true)
                .show();
    }
    protected void showNotify(String title,String msg,String but){
        // Has no cancel button and no listener, so the caller-labelled button triggers no
        // callback.
        new AlertView(title, msg, null, new String[]{but}, null, this, AlertView.Style.Alert, null)
                .show();

    }

    protected void showNotify(String msg, OnItemClickListener onItemClickListener){
        // Uses the same one-button layout with a fixed title, but the press is reported to
        // onItemClickListener.
        new AlertView("标题", msg, null, new String[]{"确定"}, null, this, AlertView.Style.Alert, onItemClickListener)
                .show();

    }

    protected void showPopup(String[] strings, OnItemClickListener onItemClickListener) {
        // ActionSheet style lists each string as an option alongside a cancel entry, and the
        // chosen option goes to the listener.
        new AlertView(null, null, "取消", null, strings, this, AlertView.Style.ActionSheet, onItemClickListener).show();
    }

    protected ImageOptions getCircleOption() {
        // Builds a fresh xUtils option set on each call that crops loaded images to a circle.
        return new ImageOptions.Builder().setCircular(true).build();
    }



    public View getEmptyView(String msg) {
        // Inflating with a null parent ignores the layout root's params; the caller attaches the
        // returned view itself, for example as a list's empty view.
        View view = LayoutInflater.from(this).inflate(R.layout.recycler_my_no_result, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_result);
        textView.setText(msg);
        return view;
    }


    protected LoadingDialog showLoadingDialog(String msg) {
        // The dialog is built non-cancelable and no reference is kept here, so the caller must
        // hold the returned dialog and close it through dismiss().
        return new LoadingDialog.Builder(this).setMessage(msg)
                .setCancelable(false).create();
    }
    protected LoadingDialog showLoadingDialog() {
        return new LoadingDialog.Builder(this).setMessage("加载中...")
                .setCancelable(false).create();
    }

    public void dismiss(LoadingDialog dialog) {
        // The null check lets callers pass a dialog that was never created.
        if (dialog != null) dialog.dismiss();
    }
}
