/*
 * Update prompt that titles itself with the new version, shows the release notes, and offers a
 * left button, a right button and an ignore-this-version toggle. When forceUpdate is true, the
 * left button and the toggle are hidden, leaving only the right button. The toggle state is kept
 * under the shared-preference key ignoreVersion, read in onCreate and written on each tap. Button
 * labels and listeners are read in onCreate, so setRightButton must come before the first show.
 */
package com.dralevo.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.data.SPEngine;
import com.dralevo.fenxiao.R;

public class VersionUpgradeDialog extends BaseDialog {

    View.OnClickListener leftClickListener;
    View.OnClickListener rightClickListener;
    CharSequence content;
    String leftText;
    String rightText;
    String title;
    TextView ignoreView;
    boolean ignored;
    String version;
    /**
     * True hides the left button and the ignore toggle in onCreate.
     */
    boolean forceUpdate;
    private boolean canceledOnTouchOutside = true;

    public VersionUpgradeDialog(Context context, boolean forceUpdate, String version, CharSequence content) {
        super(context, R.style.translucentDialog);
        this.content = content;
        // For example, version 2.1.0 gives the title 发现新版本V2.1.0.
        title = "发现新版本V" + version;
        this.version = version;
        this.forceUpdate = forceUpdate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_upgrade_tip);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        }
        ((TextView) findViewById(R.id.tv_dialog_content)).setText(content);

        ignoreView = ((TextView) findViewById(R.id.tv_ignore));
        Button leftBtn = (Button) findViewById(R.id.btn_choose_left);
        // In forced mode the left button gets no click listener, since it is hidden.
        if (forceUpdate) {
            leftBtn.setVisibility(View.GONE);
            ignoreView.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(leftText)) {
                leftBtn.setText(leftText);
            }
            // Dismisses first, then runs leftClickListener if one is set.
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dismiss();
                    if (null != leftClickListener) {
                        leftClickListener.onClick(v);
                    }
                }
            });
        }

        Button rightBtn = (Button) findViewById(R.id.btn_choose_right);
        if (!TextUtils.isEmpty(rightText)) {
            rightBtn.setText(rightText);
        }
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
                if (null != rightClickListener) {
                    rightClickListener.onClick(v);
                }
            }
        });

        //点击外部区域
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }
                return false;
            }
        });


        // Ignored is true only if the stored string equals this version exactly, such as a stored
        // 2.1.0 against version 2.1.0; version must not be null here.
        String ingoreVersion = SPEngine.getSPEngine().getString("ignoreVersion");
        if (version.equals(ingoreVersion)) {
            ignored = true;
        } else {
            ignored = false;
        }
        ignoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Each tap flips the state and persists it: the version is stored when ignored and
                // an empty string otherwise, then the icon is redrawn.
                ignored = !ignored;
                if (ignored) {
                    SPEngine.getSPEngine().putString("ignoreVersion", version);
                } else {
                    SPEngine.getSPEngine().putString("ignoreVersion", "");
                }
                updateIgnoreIcon();
            }
        });
        // Draws the icon once for the state read above.
        updateIgnoreIcon();

    }

    private void updateIgnoreIcon() {
        // Sets the left compound drawable to one icon when ignored and another when not, keeping
        // the drawable's intrinsic size.
        if (ignored) {
            ignoreView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_banbenjiance_gouxuan, 0, 0, 0);
        } else {
            ignoreView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_banbenjiance_weigouxuan, 0, 0, 0);
        }
    }


    public void setRightButton(String text, View.OnClickListener listener) {
        rightText = text;
        rightClickListener = listener;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean canceled) {
        canceledOnTouchOutside = canceled;
    }
}
