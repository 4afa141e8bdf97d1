package com.jalrovik.app.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseMvpActivity<M extends MvpModel, V extends MvpView, P extends BasePresenter> extends AppCompatActivity
        implements MvpProvider<M, V, P> {

    protected P mPresenter;

    protected ViewDataBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        beforeSetContentView();
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, getLayoutResId());

        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachModel(createModel());
            mPresenter.attachView(createView());
        }

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mPresenter != null) {
            mPresenter.detach();
        }
        release();
    }

    protected abstract int getLayoutResId();

    protected abstract void beforeSetContentView();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void updateView();

    protected abstract void release();
}
