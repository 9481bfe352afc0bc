/*
 * Drives a Facebook feed post for the game. onCreate reads the "DefaultStatus" and "ImageURL"
 * extras, hides the layout's input widgets, and clears the token of any active session. If the
 * resulting session is not open, it starts a login through doLogin. sessionCallback is attached
 * only between onStart and onStop. Once onSessionStateChange sees an open session, it shows a feed
 * dialog. onResume ends the activity when the session is closed or its login failed, and
 * onActivityResult passes results on to the active session.
 */
package com.telvinex.masm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FBActivity extends Activity {

	private ProgressDialog progressDialog;

	/**
	 * The single permission that getPublishPermission asks for in its new-permissions request.
	 */
	private static final List<String> publishPermissions = Arrays
			.asList(new String[] { "publish_actions" });

	/**
	 * Cancellation and authorization exceptions take the second branch. Any other exception, or
	 * none, shows the feed dialog once the session is open. An authorization failure on an already
	 * OPENED session clears its token and restarts login, while a cancellation does nothing.
	 */
	void onSessionStateChange(Session session, SessionState state,
			Exception exception) {

		if (!(exception instanceof FacebookOperationCanceledException)
				&& !(exception instanceof FacebookAuthorizationException)) {
			if (state.isOpened()) {
				// Session is open: show the feed dialog
				Bundle params = new Bundle();
				params.putString("name", "軍師之魂");
				params.putString("caption", "NovaSoft的戰國轉珠合戰！");
				// Both values come from intent extras read in onCreate, and getStringExtra gives
				// null when the extra is absent.
				params.putString("description", defaultStatus);
				params.putString("link", "http://apps.game.example/JH/");
				params.putString("picture", imageUrl);

				// The dialog uses the active session, and its completion is reported to a
				// FacebookPostListener built around this activity.
				new WebDialog.FeedDialogBuilder(this,
						Session.getActiveSession(), params)
						.setOnCompleteListener(new FacebookPostListener(this))
						.build().show();
			}
		} else {

			if (exception instanceof FacebookAuthorizationException
					&& state == SessionState.OPENED) {
				session.closeAndClearTokenInformation();
				doLogin();
			}
		}
	}

	/**
	 * An open session is reopened through openActiveSession with login UI allowed. A closed
	 * session is replaced by a new one made active, which is then opened for read. Both paths
	 * report to sessionCallback.
	 */
	void doLogin() {
		
		loginPending = true;
		
		Session session = Session.getActiveSession();
		String debugMsg = "doLogin: session state is " + session.getState();
		debugMsg += ", isOpened: " + session.isOpened();
		debugMsg += ", isClosed: " + session.isClosed();

		if (session != null && session.isOpened()) {
			Session.openActiveSession(this, true, sessionCallback);
		} else {
			if (session == null || session.isClosed()) {
				session = new Session(this);
				Session.setActiveSession(session);
			}

			session.openForRead(new Session.OpenRequest(this).setCallback(sessionCallback));
		}
	}

	void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Requests publish_actions when the active session is open, and otherwise starts a login.
	 */
	private synchronized void getPublishPermission() {
		loginPending = true;

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// Ask for publish actions
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					this, publishPermissions);
			session.requestNewPublishPermissions(newPermissionsRequest);
		} else if (session != null && session.isOpened()) {
			session.closeAndClearTokenInformation();
			doLogin();
		} else {
			doLogin();
		}
	}

	private EditText messageInput;
	private Bitmap postBitmap = null;
	/**
	 * Created when the activity is constructed, so it already exists for restoreSession in
	 * onCreate, for doLogin, and for the add and remove calls in onStart and onStop.
	 */
	private Session.StatusCallback sessionCallback = new FacebookSessionCallback(this);

	String imageUrl;
	String defaultStatus;

	private boolean loginPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		loginPending = false;

		defaultStatus = getIntent().getStringExtra("DefaultStatus");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fb_login);

		messageInput = (EditText) findViewById(R.id.fb_message);
		// The message field, the post and cancel buttons and the image view are all hidden,
		// leaving the login and the feed dialog as the visible steps.
		messageInput.setVisibility(EditText.INVISIBLE);

		TextView postButton = (TextView) findViewById(R.id.fb_photo_post_button);
		postButton.setVisibility(EditText.INVISIBLE);

		TextView cancelButton = (TextView) findViewById(R.id.fb_cancel_button);

		cancelButton.setVisibility(TextView.INVISIBLE);

		ImageView imgView = (ImageView) findViewById(R.id.postImage);
		imgView.setVisibility(ImageView.INVISIBLE);

		this.imageUrl = getIntent().getStringExtra("ImageURL");


		// Clearing the token of any active session forces a new login on each launch. When no
		// session is active, one is restored from savedInstanceState or newly created, then
		// cleared and made active.
		Session session = Session.getActiveSession();

		if (session != null) {
			session.closeAndClearTokenInformation();
		}

		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, sessionCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}

			if (session != null) {
				session.closeAndClearTokenInformation();
			}

			Session.setActiveSession(session);

			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this));
			}
		}
		// Login starts here unless the session chosen above is already open.
		if (!session.isOpened()) {
			doLogin();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate rebuild the session through restoreSession when the activity is recreated.
		Session.saveSession(Session.getActiveSession(), outState);
	}

	@Override
	public void onResume() {
		super.onResume();

		Session session = Session.getActiveSession();

		// A session that is closed, or whose login failed, ends the activity after a long toast.
		if (session.getState().equals(SessionState.CLOSED_LOGIN_FAILED)
				|| session.getState().equals(SessionState.CLOSED)) {
			Toast.makeText(this, "認證失敗", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with removeCallback in onStop, so state changes reach sessionCallback only while
		// the activity is started.
		Session.getActiveSession().addCallback(sessionCallback);
	}

	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(sessionCallback);
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 with RESULT_OK carries a content Uri whose _data column gives a file
		// path. If that file is missing, the method returns before reaching the session forwarding
		// below. Otherwise it shows a toast, sets result code 4 and finishes.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Uri uri = data.getData();

			Cursor cursor = getContentResolver().query(uri,
					new String[] { "_data" }, null, null, null);
			cursor.moveToFirst();

			String fileName = cursor.getString(0);
			cursor.close();
			File postImageFile = new File(fileName);

			if (!postImageFile.exists())
				return;

			try {
				showToast("至Time Line的貼文完成");
				setResult(4);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
		// All other results, including those of the login flow, go to the active session so that
		// it can finish opening.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	public void onBackPressed() {

		// Finishes directly without calling super.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
