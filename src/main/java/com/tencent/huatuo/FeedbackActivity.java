/*
 * Collects free-text feedback and sends it through the Umeng feedback agent's default
 * conversation. The send menu item adds the text as a user reply, starts a sync and closes the
 * screen. Empty text only shows a snackbar. The home item and the back key both hide the soft
 * keyboard before finishing.
 */
package com.tencent.huatuo;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tencent.huatuo.tool.util.KeyboardExt;
import com.tencent.huatuo.tool.util.StringExt;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

public class FeedbackActivity extends BaseActivity {

	private FeedbackAgent mFeedbackAgent = null;
	/**
	 * Taken from the agent in onCreate; the send item uses it, so it must be set before the menu
	 * can be used.
	 */
	private Conversation mConversation = null;

	@InjectView(R.id.toolbar)
	Toolbar mToolBar;

	@InjectView(R.id.feedback_edit)
	EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		ButterKnife.inject(this);
		setSupportActionBar(mToolBar);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mFeedbackAgent = new FeedbackAgent(this);
		mConversation = mFeedbackAgent.getDefaultConversation();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feedback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The keyboard is hidden before finishing so it does not stay open over the previous
			// screen.
			KeyboardExt.hide(this, mEditText);
			finish();
			break;
		case R.id.menu_item_send:
			String feedback = mEditText.getText().toString();
			// Null or empty text is rejected with a snackbar and the screen stays open. Any
			// non-empty text, even only spaces, is sent.
			if (StringExt.isNullOrEmpty(feedback) == false) {
				mConversation.addUserReply(feedback);
				// The sync is started with no listener, so the success toast shows before the
				// upload result is known.
				mConversation.sync(null);
				Toast.makeText(this, R.string.notify_feedback_success, Toast.LENGTH_LONG).show();
				KeyboardExt.hide(this, mEditText);
				finish();
			} else {
				Snackbar.make(mEditText, R.string.notify_feedback_none, Snackbar.LENGTH_LONG).show();
			}
			break;
		default:
			bResult = super.onOptionsItemSelected(item);
			break;
		}
		return bResult;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bResult = false;
		// Every back key event is consumed here and never reaches the default dispatch, so back
		// always closes through this path.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KeyboardExt.hide(this, mEditText);
			finish();
			bResult = true;
		} else {
			bResult = super.dispatchKeyEvent(event);
		}
		return bResult;
	}
}
