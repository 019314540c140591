/*
 * Posts the typed comment on the video named by the video_id extra when the send button is tapped.
 * On success, the handler broadcasts REFRESH_COMMENTS_ACTION, returns RESULT_OK and closes the
 * screen; on any other message it shows a failure toast and keeps the screen open.
 */
package com.android2014.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android2014.tubeclientpro.R;
import com.cyledex.core.ServiceLocator;
import com.cyledex.itube.api.YouTubeClient;
import com.cyledex.itube.fragment.VideoDetailFragment;
import com.cyledex.itube.service.OAuthService;

/**
 * Posts a comment on the video of extra video_id; on success the detail screens reload their
 * comments.
 */
public class AddCommentActivity extends Activity {

	/**
	 * Built while the activity is constructed, so it runs on the main thread, where finish and
	 * Toast may be called.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == YouTubeClient.MSG_LOADED) {
				sendBroadcast(new Intent(VideoDetailFragment.REFRESH_COMMENTS_ACTION));
				setResult(RESULT_OK);
				finish();
			} else {
				// The text stays in the field, so another tap on send posts it again.
				Toast.makeText(AddCommentActivity.this, R.string.oper_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_comment);
		final YouTubeClient client = new YouTubeClient(getIntent().getStringExtra("video_id"), handler);
		final EditText text = (EditText) findViewById(R.id.comment_text);
		findViewById(R.id.send_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Depends on HostActivity having registered ITUBE_OAUTH_SERVICE in the same
				// process; the token is read at each tap, not at onCreate.
				OAuthService oauthService = (OAuthService) ServiceLocator.getInstance().getService("ITUBE_OAUTH_SERVICE");
				client.postComment(oauthService.getAccessToken(), text.getText().toString());
			}
		});
	}
}
