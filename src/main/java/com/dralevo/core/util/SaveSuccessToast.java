/*
 * A single shared Runnable that shows the save-success icon toast; saveViewToGallery posts it
 * through MainThreadRunner.
 */
package com.dralevo.core.util;

class SaveSuccessToast implements Runnable {
    private static final SaveSuccessToast instance = new SaveSuccessToast();

    private SaveSuccessToast() {
    }

    public static Runnable getInstance() {
        return instance;
    }

    @Override
    public void run() {
        ToastUtils.showIconToast("保存成功");
    }
}
