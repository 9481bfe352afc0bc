/*
 * Screen for writing a tweet with an image attached. onCreate builds the Twitter client, fills the
 * text box from the DefaultStatus extra, shows a spinner, starts ImageLoadTask on the Img_Url
 * extra, and wires up the tweet, close and focus listeners. The static helpers take the activity
 * as their first argument. postTweet reads the bitmap currently shown and starts
 * TweetWithImageTask, and onTweetFinished hides the spinner and sets result 4 or 5. A gallery pick
 * returning with request code 1 is resolved to a file path and posted through TweetUpdateTask.
 * Back sets result 6 and finishes.
 */
package com.telvinex.masm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;

public class TweetActivity extends Activity {
	
	ProgressDialog progressDialog = null;
	EditText inputText;
	Twitter twitter = null;
	Logger logger = Logger.getLogger("global");
	private String imageUrl;
	Bitmap postImage;
	InputStream imageStream;
	
	static void postTweet(TweetActivity activity) {
		// The image view may have no drawable yet; postImage then keeps its earlier value, which
		// may still be null.
		Drawable drawable = ((ImageView) activity.findViewById(R.id.postImage)).getDrawable();
		if (drawable != null) {
			// The cast requires the drawable to be a BitmapDrawable.
			activity.postImage = ((BitmapDrawable) drawable).getBitmap();
		}
		AsyncTask<StatusUpdate, Void, Boolean> task = new TweetWithImageTask(activity);
		StatusUpdate update = new StatusUpdate(activity.inputText.getText().toString());
		// The spinner is shown before execute, so it is already visible while the task runs.
		activity.progressDialog.show();
		task.execute(update);
	}
	
	static void showToast(TweetActivity activity, String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
	
	static void onTweetFinished(TweetActivity activity, boolean succeeded) {
		// hide keeps the dialog attached for reuse; it is only dismissed in onDestroy.
		activity.progressDialog.hide();
		if (succeeded) {
			// Result codes used by this screen: 4 for success, 5 for failure, 6 for back pressed.
			activity.setResult(4);
		} else {
			activity.setResult(5);
		}
	}
	
	// moves the button row down by the width of the image view
	static void adjustButtonLayout(TweetActivity activity) {
		int width = ((ImageView) activity.findViewById(R.id.postImage)).getWidth();
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.LayoutButtons);
		// Only the top edge moves, so the row shrinks; for example, a 300 px image view moves the
		// top from 100 to 400 while the bottom stays. layout() places the view directly, so the
		// next layout pass can undo it.
		layout.layout(layout.getLeft(), width + layout.getTop(), layout.getRight(), layout.getBottom());
	}
	
	@Override
	protected void onActivityResult(int req,int result,Intent data){
		
		super.onActivityResult(req, result, data);
		if(req == 1 && result == RESULT_OK ){
			
			Uri uri = data.getData();
			ContentResolver cr = getContentResolver();
			// Asks the media provider for the DATA column, the file path of the picked image,
			// which the first cursor row holds.
			Cursor c = cr.query(uri, new String[]{MediaStore.Images.Media.DATA},null,null,null);
			c.moveToFirst();
			File file = new File(c.getString(0));
			c.close();
			// If the path does not exist on disk, nothing is posted and the screen stays open.
			if(file.exists()){
				StatusUpdate update = new StatusUpdate(inputText.getText().toString());
				update.media(file);
				new TweetUpdateTask(TweetActivity.this).execute(update);
			}
			
		}
	}
	
	@Override
	public void onBackPressed(){
		setResult(6);
		finish();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keep-alive is turned off for both protocols, so each request opens its own connection.
		System.setProperty("http.keepAlive", "false");
		System.setProperty("https.keepAlive", "false");
		setContentView(R.layout.activity_tweet);
		
		twitter = TwitterClients.createTwitterClient(TweetActivity.this);
		
		inputText = (EditText)findViewById(R.id.input_text);
		
		inputText.setRawInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		inputText.requestLayout();
		
		// The image URL must be read before ImageLoadTask is started with it below.
		imageUrl = getIntent().getStringExtra("Img_Url");
		// show progress dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Connecting...");
		progressDialog.setCancelable(true);
		
		progressDialog.show();
		// load the image in the background
		Handler handler = new Handler();
		AsyncTask<String , Void , Bitmap> task = new ImageLoadTask(this,handler);
		task.execute(imageUrl);
		
		
		//get default text from intent param. 
		inputText.setText(getIntent().getStringExtra("DefaultStatus"));
		
		findViewById(R.id.action_tweet).setOnClickListener(new TweetFocusClickListener(TweetActivity.this));
		findViewById(R.id.close_tweet).setOnClickListener(new TweetCancelClickListener(TweetActivity.this));
		inputText.setOnFocusChangeListener(new FocusChangeHideKeyboardListener(TweetActivity.this));
		
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog created in onCreate is dismissed here and the reference is dropped.
		progressDialog.dismiss();
		progressDialog = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	

}
