/*
 * Loading dialog that shows the constructor's message in the progress layout, setting the text
 * once when the dialog is created.
 */
package com.dralevo.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dralevo.fenxiao.R;

public class LoadingDialog extends BaseDialog {

	String message = null;
	
	public LoadingDialog(Context context, String message) {
		super(context, R.style.progressDialog);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null message leaves the text view empty.
		setContentView(R.layout.dialog_progress);
		((TextView) findViewById(R.id.tv_progress)).setText(message);
	}
	
	
}
