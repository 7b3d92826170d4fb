/*
 * Promotion popup that slides a banner in from the bottom and routes a tap on the banner by the
 * entry's type: a course page, a web page or the share-gift screen. The close button appears 250
 * ms after onCreate. Closing with that button or the back key plays the slide-out animation and
 * dismisses the dialog 250 ms later. The animations are loaded in the constructor so they already
 * exist when onCreate starts the slide-in.
 */
package com.dralevo.fenxiao.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.dialog.BaseDialog;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.StringUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.ShareGiftActivity;
import com.dralevo.fenxiao.activity.WebActivity;
import com.dralevo.fenxiao.engine.entity.ExtensionListEntity;
import com.dralevo.fenxiao.helper2.CourseNavigator;

public class ExtensionShareDialog extends BaseDialog implements View.OnClickListener {

    ViewGroup contentLayout;
    ExtensionListEntity.ExtensionListInfo extensionInfo;

    public ExtensionShareDialog(Context context, ExtensionListEntity.ExtensionListInfo extensionInfo) {
        super(context, R.style.shareDialog);
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
        this.extensionInfo = extensionInfo;
    }

    ImageView extensionImage;
    ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_main_extension);

        RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        // rl_root has no case in onClick, so a tap on it falls through the switch without any
        // action.
        rl_root.setOnClickListener(this);
        contentLayout = (ViewGroup) rl_root.findViewById(R.id.wrl_content);
        contentLayout.startAnimation(inAnimation);

        extensionImage = (ImageView) rl_root.findViewById(R.id.iv_extension);
        extensionImage.setOnClickListener(this);
        ImageLoader.loadScaledImage(getContext(), extensionInfo.extension_img, extensionImage);

        closeButton = (ImageView) rl_root.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        // Hidden at first and made visible by the Runnable posted below, 250 ms later.
        closeButton.setVisibility(View.GONE);
        // A Handler created with no arguments binds to the thread running onCreate, which is the
        // main thread, so the delayed Runnable touches the view on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(View.VISIBLE);
            }
        }, 250);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_close:
                dismissWithAnimation();
                break;
            case R.id.iv_extension:
                // Each type is compared with the constant first, so a null type matches no branch.
                // An unknown type opens nothing, but the dialog still closes. openCourse gets true
                // as its fourth argument only when is_series is exactly "1".
                if ("course".equals(extensionInfo.type)) {
                    CourseNavigator.openCourse(getContext(), extensionInfo.link_to, false, "1".equals(extensionInfo.is_series), false);
                } else if ("web".equals(extensionInfo.type)) {
                    WebActivity.start(getContext(), extensionInfo.link_to, extensionInfo.extension_title);
                } else if ("join".equals(extensionInfo.type)) {
                    Intent intent = new Intent(getContext(), ShareGiftActivity.class);
                    // The title extra is added only for a non-empty title. Otherwise the intent
                    // carries no title extra at all.
                    if (!StringUtils.isEmpty(extensionInfo.extension_title)) {
                        intent.putExtra("title", extensionInfo.extension_title);
                    }
                    getContext().startActivity(intent);
                }
                // A banner tap closes the dialog at once with a plain dismiss, skipping the
                // slide-out animation used by the close button and the back key.
                dismiss();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is overridden so that it animates out instead of closing at once.
        dismissWithAnimation();
    }

    Animation inAnimation;
    Animation outAnimation;

    private void dismissWithAnimation() {
        // The close button is hidden at once, before the content starts sliding out.
        closeButton.setVisibility(View.GONE);
        contentLayout.startAnimation(outAnimation);
        Handler handler = new Handler();
        // Dismissal waits 250 ms so that outAnimation can play on contentLayout before the window
        // goes away.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 250);
    }
}
