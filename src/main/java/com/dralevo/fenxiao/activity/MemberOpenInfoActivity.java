/*
 * Shows a message that the user's WeChat account has no membership yet, with a button that opens
 * OpenMemberActivity. initData and initListeners use the two text views that initViews looks up,
 * so initViews has to run before them.
 */
package com.dralevo.fenxiao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.presenter.BasePresenter;

public class MemberOpenInfoActivity extends BaseActivity {

    private TextView noOpenMsgView;
    private TextView goOpenMemberView;

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is needed, because the screen only sets fixed text and starts another
        // activity.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_open_info;
    }

    @Override
    protected void initViews() {
        noOpenMsgView = (TextView) findView(R.id.tv_no_open_msg);
        goOpenMemberView = (TextView) findView(R.id.tv_go_open_member);
    }

    @Override
    protected void initData() {
        noOpenMsgView.setText("您的微信账号还未开通会员");
    }

    @Override
    protected void initListeners() {
        goOpenMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                // Reports the tap to the GrowingIO agent before the navigation below runs.
                VdsAgent.onClick(this, view);
                Intent intent = new Intent(MemberOpenInfoActivity.this, OpenMemberActivity.class);
                startActivity(intent);
            }
        });
    }
}
