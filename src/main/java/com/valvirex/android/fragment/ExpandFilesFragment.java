/*
 * Inflates a layout holding a ListView, fills the list with an ExpandFileAdapter built from the
 * fragment's context, and registers the fragment itself as the list's item-click handler. The
 * presenter, view and model factory methods required by the base fragment all return null here.
 */
package com.valvirex.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.JalrovikBaseFragment;
import com.valvirex.android.adapter.ExpandFileAdapter;
import com.jalrovik.app.base.BasePresenter;
import com.jalrovik.app.base.MvpModel;
import com.jalrovik.app.base.MvpView;

public class ExpandFilesFragment extends JalrovikBaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment machinery, which adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_expand_files, container, false);
        // The cast requires lv_expand_files in this layout to be a ListView, or a
        // ClassCastException is thrown.
        listView = (ListView) view.findViewById(R.id.lv_expand_files);
        listView.setAdapter(new ExpandFileAdapter(getContext()));
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public MvpView createView() {
        return null;
    }

    @Override
    public MvpModel createModel() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
