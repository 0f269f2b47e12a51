/*
 * Base fragment that inflates the subclass's layout, runs initViews on the new root and calls
 * onRelease when the view is destroyed.
 */
package com.bridatec.base.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    private View rootView;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // The root is assigned first, so findViewById already works inside initViews.
        initViews();
        return rootView;
    }

    /**
     * Usable only after onCreateView has inflated the root.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * 视图销毁时释放资源
     */
    public void onRelease() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onRelease();
    }
}
