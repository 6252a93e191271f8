/*
 * Lets the user send feedback. The email field starts with the signed-in account's email, and Send
 * runs an ApiTask with the email, the subject and the trimmed message, closing the screen only
 * when the task reports success.
 */
package com.zalribex.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.api.ApiSession;
import com.zalribex.android.api.entities.ApiResult;
import com.zalribex.android.api.tasks.ApiTask;
import com.zalribex.android.api.tasks.BaseTask;
import com.zalribex.android.view.ItemEditText;

/**
 * Feedback: the user's email, a subject and a message, sent to the server.
 */
public class ContactActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		getSupportActionBar().setTitle(R.string.tabs_Feedback);

		final ItemEditText itemEmail = (ItemEditText) findViewById(R.id.itemEmail);
		final ItemEditText itemSubject = (ItemEditText) findViewById(R.id.itemSubject);
		final EditText edtMessage = (EditText) findViewById(R.id.editTextMessage);
		itemEmail.setText(ApiSession.getAccount(this).getEmail());

		findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On failure the screen stays open with what was typed, so Send can be tapped
				// again; each tap starts a new task.
				new ApiTask(ContactActivity.this, ApiTask.ACTION_USER_FEEDBACK, null, new BaseTask.ApiTaskListener() {
					@Override
					public void onCompleteApiTask(boolean success, ApiResult result) {
						if (success)
							finish();
					}
				}).execute(itemEmail.getText(), itemSubject.getText(), Utils.getTextFromEditText(edtMessage));
			}
		});
	}
}
