/*
 * A Dialog built on the of_alert_dialog layout. The constructor finds the title, the message and
 * the two buttons and gives both buttons a listener that only closes the dialog. The setters
 * replace the texts and the listeners, wrapping the listeners in closing so the caller's code runs
 * first and the dialog is dismissed afterwards. The second constructor inflates a caller's layout
 * into the content container.
 */
package com.tordalia.oxygen.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tordalia.findta.R;

/**
 * Dialog with a title, a message, an optional custom body and a positive and a negative button.
 * Each button closes the dialog after running its listener, except the one given through
 * setPositiveButtonListener.
 */
public class OFAlertDialog extends Dialog {

	private TextView mTitle;
	private TextView mMessage;
	private Button mOkButton;
	private Button mCancelButton;

	public OFAlertDialog(Context context) {
		super(context);
		// This call must come before setContentView; the window then has no platform title bar,
		// only the layout's own title view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.of_alert_dialog);
		mTitle = (TextView) findViewById(R.id.of_dialog_title);
		mMessage = (TextView) findViewById(R.id.of_dialog_message);
		mOkButton = (Button) findViewById(R.id.of_dialog_ok);
		mCancelButton = (Button) findViewById(R.id.of_dialog_cancel);
		// Until a setter replaces them, both buttons only dismiss the dialog.
		mOkButton.setOnClickListener(closing(null));
		mCancelButton.setOnClickListener(closing(null));
	}

	/**
	 * @param customLayoutId layout inflated as the dialog's body, below the message
	 */
	public OFAlertDialog(Context context, int customLayoutId) {
		this(context);
		ViewGroup content = (ViewGroup) findViewById(R.id.of_dialog_content);
		// attachToRoot is true, so the body goes straight into the content container and its views
		// can be found through the dialog's findViewById.
		LayoutInflater.from(context).inflate(customLayoutId, content, true);
	}

	public void setTitles(int resId) {
		setTitles(getContext().getString(resId));
	}

	public void setTitles(String title) {
		mTitle.setText(title);
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}

	public void setMessage(String message) {
		mMessage.setText(message);
		// The message view is made visible only here, so a dialog that never calls setMessage
		// keeps the layout's own visibility for it.
		mMessage.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton(int textId, View.OnClickListener listener) {
		mOkButton.setText(textId);
		// The new listener replaces the earlier one, so the last setter called on a button decides
		// what it does.
		mOkButton.setOnClickListener(closing(listener));
	}

	/**
	 * Keeps the default label and does not close the dialog: the listener decides.
	 */
	public void setPositiveButtonListener(View.OnClickListener listener) {
		mOkButton.setOnClickListener(listener);
	}

	public void setNegativeButton(int textId, View.OnClickListener listener) {
		mCancelButton.setText(textId);
		mCancelButton.setOnClickListener(closing(listener));
	}

	/**
	 * An empty label hides the negative button.
	 */
	public void setNegativeButton(String text) {
		mCancelButton.setText(text);
		// Only the visibility changes here; the earlier click listener stays, so a visible button
		// still closes the dialog.
		mCancelButton.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public Button getOkButton() {
		return mOkButton;
	}

	private View.OnClickListener closing(final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The caller's code runs before dismiss, so it can still read the dialog's
					// views.
					listener.onClick(v);
				}
				dismiss();
			}
		};
	}
}
