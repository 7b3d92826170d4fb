package com.dralevo.fenxiao.presenter;

/**
 * A screen's presenter; BaseActivity and BaseFragment pass their lifecycle on to it.
 */
public interface BasePresenter {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
