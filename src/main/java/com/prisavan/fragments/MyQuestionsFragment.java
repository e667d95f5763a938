/*
 * Fragment with only a factory that stores a showBack flag in its arguments bundle; nothing here
 * reads it.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 我的提问
 */
public class MyQuestionsFragment extends Fragment {

    public static MyQuestionsFragment newInstance(boolean showBack) {
        MyQuestionsFragment fragment = new MyQuestionsFragment();
        Bundle args = new Bundle();
        args.putBoolean("showBack", showBack);
        // Arguments survive fragment recreation, unlike constructor parameters.
        fragment.setArguments(args);
        return fragment;
    }
}
