/*
 * Abstract entry point for showing dialogs. Callers get the shared instance from getInstance and
 * call one of the show methods, each of which returns the displayed Dialog.
 */
package com.dralevo.core.dialog;

import android.app.Dialog;
import android.content.Context;

import java.util.List;

/**
 * 对话框管理器，统一控制对话框显示
 */
public abstract class DialogManager {

    private static DialogManager instance;

    /**
     * Creates a DefaultDialogManager on the first call and returns the same object afterwards.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DefaultDialogManager();
        }
        return instance;
    }

    /**
     * 显示进度条
     */
    public abstract Dialog showProgress(Context context, String msg);

    /**
     * 显示提示信息
     */
    public abstract Dialog showMessage(Context context, String title, CharSequence msg, DialogCallback callback);

    /**
     * 显示选择提示信息
     *
     * @param callback 回调的choice为 -1：确认操作  -2：取消操作
     */
    public abstract Dialog showConfirm(Context context, String title, String question, DialogCallback callback);

    /**
     * 显示选择菜单
     */
    public abstract Dialog showMenu(Context context, String title, List<String> items, DialogCallback callback);

}
