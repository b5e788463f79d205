/*
 * Page for one home category: the id given to the constructor is stored in the arguments bundle,
 * and onViewCreated reads it back into the id field after xUtils has injected the layout.
 */
package com.selverix.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selverix.Base.BaseFragment;
import com.selverix.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页->item
 */
@SuppressLint("ValidFragment")
@ContentView(R.layout.fragment_home_item)
public class HomeFragmentItem extends BaseFragment {


    @ViewInject(R.id.recycler_post)
    private RecyclerView recycler_post;

    private int myCur=1;
    private int id;
    public HomeFragmentItem(){
    }

    /**
     * Using arguments instead of a field lets a fragment the system recreates through the no-arg
     * constructor keep its id.
     */
    public HomeFragmentItem(int id){
        Bundle bundle=new Bundle();
        bundle.putInt("id",id);
        setArguments(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bundle.getInt gives 0 when the key is absent.
        id=getArguments().getInt("id");
    }



}
