/*
 * A search screen showing hot search labels fetched from the server and history labels kept in a
 * local database through BaseDao. onCreate injects views, then init wires the search box, loads
 * stored history and sets both label click handlers, and initData fetches the hot labels. Tapping
 * a hot label stores it as history if no record with the same content exists, then calls toSearch;
 * tapping a history label calls toSearch directly. The clear button deletes all history after
 * confirmation. The field list mirrors the History table in memory, and setHistory re-renders it
 * after each change.
 */
package com.selverix.Activity.goods;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.alertview.OnItemClickListener;
import com.selverix.Base.BaseActivity;
import com.selverix.Bean.GoodsSearchBean;
import com.selverix.Bean.dao.BaseDao;
import com.selverix.Bean.entity.History;
import com.selverix.R;
import com.selverix.Utils.CacheUtils;
import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.LoadingDialog;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述：商品搜索页面
 */
@ContentView(R.layout.activity_goods_search)
public class SearchActivity extends BaseActivity {
    /**
     * 热门标签
     */
    @ViewInject(R.id.label_hot)
    private LabelsView label_hot;

    /**
     * 历史标签
     */
    @ViewInject(R.id.label_history)
    private LabelsView label_history;

    /**
     * 搜索栏
     */
    @ViewInject(R.id.et_search)
    private EditText et_search;

    @ViewInject(R.id.tv_search)
    TextView tvSearch;

    /**
     * Database access for History rows, used for loading, lookup, saving and deleting.
     */
    BaseDao<History> baseDao = new BaseDao<>();
    /**
     * In-memory copy of stored history; the clear and add paths check it for null before use.
     */
    List<History> list = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        init();
        initData();
    }

    @Event(value = {R.id.img_back, R.id.tv_clear})
    private void onClick(View view) {
        if (fastClick()) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.tv_clear:
                    showDialog("确认删除历史搜索记录？", new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Only position 0 of the confirmation dialog deletes; any other choice
                            // leaves history intact.
                            if (position == 0) {
                                baseDao.deleteAll(History.class);
                                if (list != null) {
                                    list.clear();
                                }
                                // Re-rendering after the clear empties the history label view.
                                setHistory();
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * 描述：初始化
     **/
    public void init() {
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only logs press and release; returning false lets the EditText still
                // handle the key normally.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) { //按下
                        log("按下");
                    } else {  //松开
                        log("松开");
                    }
                }
                return false;
            }
        });
        //获取所有历史记录
        list = baseDao.getList(History.class);
        //设置历史记录
        setHistory();
        label_hot.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                String goods_name = ((GoodsSearchBean.DataBean) data).getSearch_content();
                //判断是否已经存在
                WhereBuilder builder = WhereBuilder.b();
                builder.and("content", "=", goods_name);
                History history = baseDao.get(History.class, builder);
                if (EmptyUtils.isEmpty(history)) {
                    //生成历史记录
                    history = new History();
                    history.setContent(goods_name);
                    baseDao.save(history);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    // Appending to the in-memory list lets the labels update without reading the
                    // table again.
                    list.add(history);
                    setHistory();
                }
                // The search runs whether the term was new or already in history.
                toSearch(goods_name);
            }
        });
        label_history.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // The label data is a History object because setHistory passes the History list as
                // labels.
                History history = (History) data;
                //去搜索
                toSearch(history.getContent());
            }
        });
    }

    public void initData() {
        //初始化加载对话框
        final LoadingDialog dialog = showLoadingDialog();
        //显示加载对话框
        dialog.show();
        // Posts the user token; the reply is parsed into GoodsSearchBean on success.
        RequestParams params = new RequestParams("http://203.0.113.1/search/list");
        params.addBodyParameter("user_token", CacheUtils.getString("user_token"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                GoodsSearchBean bean = new Gson().fromJson(result, GoodsSearchBean.class);
                // An empty reply leaves the hot labels unset without any message.
                if (EmptyUtils.isEmpty(bean)) {
                    //暂无数据
                } else {
                    // A result of 1 means success; each DataBean becomes a label's data object,
                    // which the hot label click handler reads back.
                    if (bean.getResult() == 1) {
                        label_hot.setLabels(bean.getData(), new LabelsView.LabelTextProvider<GoodsSearchBean.DataBean>() {
                            @Override
                            public CharSequence getLabelText(TextView label, int position, GoodsSearchBean.DataBean data) {
                                return data.getSearch_content();
                            }
                        });
                    } else {
                        showToast(bean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request failure shows the base class's generic toast.
                showToast();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                //销毁加载对话框
                dialog.dismiss();
            }
        });
    }

    /**
     * 描述：设置历史记录
     **/
    private void setHistory() {
        // Labels show each record's content, and the History objects stay attached as click data.
        label_history.setLabels(list, new LabelsView.LabelTextProvider<History>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, History data) {
                return data.getContent();
            }
        });
    }

    /**
     * 描述：去搜索
     **/
    private void toSearch(String content) {
        // Packs the search text under the key search_content.
        Bundle bundle = new Bundle();
        bundle.putString("search_content", content);
    }
}
