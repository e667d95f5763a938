/*
 * Fragment that only inflates fragment_home_tab, the same layout HomeFragment uses, and returns
 * it.
 */
package com.prisavan.fragments.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.R;

/**
 * 底部栏第一个页面，内容放在id为home_scrollview的MyScrollView中
 */
public class ModuleHomeFragment1 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_home_tab, container, false);
    }
}
