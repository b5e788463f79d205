/*
 * Shows a two-pane category screen: a vertical list of top categories on the left and a
 * three-column grid of subcategories on the right. Once the view exists, initData posts the stored
 * user_token and fills both panes from one reply. Each tap on a left item marks it selected and
 * calls getRightData, whose reply replaces only the grid. An unparseable reply or a result of -1
 * ends in a toast instead of a redraw.
 */
package com.selverix.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverix.Activity.goods.SearchActivity;
import com.selverix.Base.BaseFragment;
import com.selverix.Bean.ClassifyBean;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_classify)
public class ClassifyNewFragment extends BaseFragment {

    @ViewInject(R.id.rv_left)
    private RecyclerView rv_left;
    @ViewInject(R.id.rv_right)
    private RecyclerView rv_right;

    /**
     * Both adapters start null; setLeft makes a fresh leftAdapter each call, while setRight
     * creates rightAdapter once and later only replaces its data.
     */
    BaseQuickAdapter<ClassifyBean.DataBean.LeftListBean, BaseViewHolder> leftAdapter = null;
    BaseQuickAdapter<ClassifyBean.DataBean.RightListBean, BaseViewHolder> rightAdapter = null;

    /**
     * Position of the currently highlighted left item; the tap handler clears that entry before
     * marking the tapped one.
     */
    private int lastSelect = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the @ContentView layout and fills the @ViewInject fields here, so the
        // RecyclerViews exist only after this returns.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Event({R.id.tv_search})
    private void onClick(View view) {
        // Clicks are ignored whenever fastClick() reports false.
        if (!fastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_search:
                startActivity(SearchActivity.class);
                break;
            default:
                break;
        }
    }

    //获取一级分类
    public void initData() {
        // Shown before the post and dismissed in onFinished, which xUtils runs after success,
        // error or cancel.
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams params = new RequestParams("http://203.0.113.10/test/classify");
        params.addParameter("user_token", CacheUtils.getString("user_token"));
        log();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Gson returns null for an empty body; the isEmpty check then shows a generic
                // toast before getResult is reached.
                ClassifyBean bean = new Gson().fromJson(result, ClassifyBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                } else if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                } else {
                    // A single reply fills both panes, so no second request is needed at start.
                    setLeft(bean.getData().getLeftList());
                    setRight(bean.getData().getRightList());
                }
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

    private void setLeft(final List<ClassifyBean.DataBean.LeftListBean> list) {
        leftAdapter = new BaseQuickAdapter<ClassifyBean.DataBean.LeftListBean, BaseViewHolder>(R.layout.recycler_classify_left, list) {
            @SuppressLint("ResourceAsColor")
            @Override
            protected void convert(BaseViewHolder helper, final ClassifyBean.DataBean.LeftListBean item) {
                TextView tv_name = helper.getView(R.id.tv_name);
                tv_name.setText(item.getName());
                // isSelect 1 gives the orange background with white text; any other value gives a
                // white row with gray text.
                if (item.getIsSelect() == 1) {
                    tv_name.setBackgroundResource(R.drawable.bg_circle_orange);
                    tv_name.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tv_name.setBackgroundResource(R.color.white);
                    tv_name.setTextColor(getResources().getColor(R.color.gray_time));
                }
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: if item 0 is highlighted and item 2 is tapped, list[0] is
                        // cleared, lastSelect becomes 2 and item 2 is marked; tapping item 2 again
                        // clears and re-marks it, so it stays highlighted but the fetch repeats.
                        list.get(lastSelect).setIsSelect(0);
                        lastSelect = helper.getLayoutPosition();
                        item.setIsSelect(1);
                        // Whole-list redraw, since both the old and the new selection rows change
                        // together.
                        leftAdapter.notifyDataSetChanged();
                        // Requests subcategories for the tapped id; the grid changes only when
                        // that reply arrives.
                        getRightData(item.getId());
                    }
                });
            }
        };
        rv_left.setLayoutManager(new LinearLayoutManager(getMyContext(), LinearLayoutManager.VERTICAL, false));
        rv_left.setAdapter(leftAdapter);
    }

    //获取二级分类
    public void getRightData(String id) {
        final LoadingDialog dialog = showLoadingDialog();
        dialog.show();
        RequestParams params = new RequestParams("http://203.0.113.10/test/classifyRight");
        params.addParameter("id", id);
        params.addParameter("user_token", CacheUtils.getString("user_token"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ClassifyBean bean = new Gson().fromJson(result, ClassifyBean.class);
                if (EmptyUtils.isEmpty(bean)) {
                    showToast();
                } else if (bean.getResult() == -1) {
                    showToast(bean.getMsg());
                } else {
                    // Only the grid is refreshed; the left highlight set by the tap is left alone.
                    setRight(bean.getData().getRightList());
                }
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

    private void setRight(final List<ClassifyBean.DataBean.RightListBean> list) {
        // The first call creates the adapter and a three-column grid; later calls reuse both, so
        // the layout manager is set only once.
        if (rightAdapter == null) {
            rightAdapter = new BaseQuickAdapter<ClassifyBean.DataBean.RightListBean, BaseViewHolder>(R.layout.recycler_classify_right, list) {
                @Override
                protected void convert(BaseViewHolder helper, final ClassifyBean.DataBean.RightListBean item) {
                    // The server host is prefixed to the item's icon path to build the image
                    // address, loaded with getCircleOption()'s options.
                    x.image().bind((ImageView) helper.getView(R.id.img_icon), "http://203.0.113.10" + item.getIcon(), getCircleOption());
                    helper.setText(R.id.tv_name, item.getName());
                    helper.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A subcategory tap shows that item's id in a toast.
                            showToast(item.getId());
                        }
                    });
                }
            };
            rv_right.setLayoutManager(new GridLayoutManager(getMyContext(), 3));
            rv_right.setAdapter(rightAdapter);
        } else {
            rightAdapter.setNewData(list);
            rightAdapter.notifyDataSetChanged();
        }
    }
}
