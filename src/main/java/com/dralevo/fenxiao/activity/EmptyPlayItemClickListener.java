/*
 * Forwards each AdapterView item click to EmptyPlayActivity.handleItemClick, passing along the
 * bound activity and every click argument.
 */
package com.dralevo.fenxiao.activity;

import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class EmptyPlayItemClickListener implements AdapterView.OnItemClickListener {
	private final EmptyPlayActivity activity;

	private EmptyPlayItemClickListener(EmptyPlayActivity activity) {
		this.activity = activity;
	}

	public static AdapterView.OnItemClickListener create(EmptyPlayActivity activity) {
		return new EmptyPlayItemClickListener(activity);
	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The click is reported to VdsAgent first, so it is recorded before the activity handler
		// runs.
		VdsAgent.onItemClick(this, parent, view, position, id);
		EmptyPlayActivity.handleItemClick(activity, parent, view, position, id);
	}
}
