/*
 * Mirrors the activity base for fragments, providing tagged logging, toasts, alert and
 * action-sheet dialogs, intent shortcuts, loading dialogs, a one-second click throttle and an
 * empty-result view. The dialogs, loading builders and empty view all go through getActivity().
 * They must therefore be called while the fragment is attached to its host.
 */
package com.selverix.Base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.selverix.R;
import com.selverix.Utils.LoadingDialog;
import com.selverix.Utils.MyApp;
import com.selverix.Utils.ToastWidget;

import org.xutils.image.ImageOptions;

public abstract class BaseFragment extends Fragment {
    public void log(Object msg) {
        // Uses the same tag as the activity base, so fragment and activity output share one
        // filter.
        Log.e("----MyResult----", String.valueOf(msg));
    }
    public void log(){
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

    //封装toast提示
    protected void showToast(String msg) {
        // Takes a String here, unlike the activity version, which accepts any object.
        ToastWidget.show(msg);
    }

    protected void showToast() {
        // The default message text differs from the one the activity base shows.
        ToastWidget.show("网络繁忙，请稍后重试");
    }

    protected void showDialog(String msg, OnItemClickListener onItemClickListener) {
        // getActivity() returns null once the fragment is detached, so this and the other dialog
        // helpers only work while attached.
        new AlertView("提示", msg, "取消", new String[]{"确定"}, null, getActivity(), AlertView.Style.Alert, onItemClickListener)
                .setCancelable(true)
                .show();
    }

    protected void showNotify(String msg, OnItemClickListener onItemClickListener){
        new AlertView("标题", msg, null, new String[]{"确定"}, null, getActivity(), AlertView.Style.Alert, onItemClickListener)
                .show();

    }

    protected void showPopup(String[] strings, OnItemClickListener onItemClickListener) {
        new AlertView(null, null, "取消", null, strings, getActivity(), AlertView.Style.ActionSheet, onItemClickListener).show();
    }

    public void startActivity(Class<?> cls) {
        // The application context only supplies the package for the target component;
        // Fragment.startActivity still launches through the host activity.
        Intent intent = new Intent(getMyContext(), cls);
        startActivity(intent);
    }

    public void startActivity(Class<?> cls, Bundle bun) {
        Intent intent = new Intent();
        intent.setClass(getMyContext(), cls);
        // A null bundle starts the activity with no extras.
        if (bun != null) {
            intent.putExtras(bun);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, Bundle bun, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(getMyContext(), cls);
        if (bun != null) {
            intent.putExtras(bun);
        }
        // Fragment.startActivityForResult routes the result to this fragment's onActivityResult
        // with requestCode.
        startActivityForResult(intent, requestCode);
    }

    protected LoadingDialog showLoadingDialog(String msg) {
        // The dialog is built non-cancelable and returned, so the caller must keep the reference
        // in order to close it later.
        return new LoadingDialog.Builder(getActivity()).setMessage(msg)
                .setCancelable(false).create();
    }

    protected LoadingDialog showLoadingDialog() {
        return new LoadingDialog.Builder(getActivity()).setMessage("加载中...")
                .setCancelable(false).create();
    }

    private long lastClick = 0L;

    /**
     * lastClick belongs to each fragment instance, so two fragments throttle independently. A call
     * within 1000 ms of the last accepted one returns false and does not move the timestamp.
     */
    protected boolean fastClick() {//复杂点击事件防止双击
        long timeD = System.currentTimeMillis() - lastClick;
        if (timeD <= 1000) {
            return false;
        }
        lastClick = System.currentTimeMillis();
        return true;
    }

    protected ImageOptions getCircleOption() {
        // A new circular-crop option set is built on each call.
        return new ImageOptions.Builder().setCircular(true).build();
    }

    public View getEmptyView() {
        // Unlike the activity version, no message is set, so tv_result keeps the layout's own
        // text; the null parent again leaves attaching to the caller.
        return getActivity().getLayoutInflater().inflate(R.layout.recycler_my_no_result, null);
    }

}
