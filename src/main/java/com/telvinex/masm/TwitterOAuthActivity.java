/*
 * Runs the Twitter OAuth sign-in and returns the outcome to GunntamaActivity as a RESULT_CODE
 * extra on a new intent carrying the callback URI. onCreate clears the client's access token,
 * shows a cancellable spinner and starts TwitterRequestTokenTask. When an intent for the callback
 * URL arrives, onNewIntent takes the oauth_verifier and starts TwitterAccessTokenTask.
 * saveAccessToken stores the token pair in private preferences and finishes with code 7.
 * finishWithFailure uses 5, and back or a missing verifier uses 6. A timeout watcher is scheduled
 * for ten seconds on every resume and cancelled on every pause.
 */
package com.telvinex.masm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.util.Timer;
import java.util.logging.Logger;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * ----------------------------------------------------------------------------------
 * OAuth Task executor Activity
 * 
 * 
 */
public class TwitterOAuthActivity extends Activity {

    private final String tag = "GT TwitterOAuth";
    
    /**
     * Parsed from the same string resource as callbackUrl; it becomes the data of every intent
     * built in finishWithResult.
     */
    private Uri callbackUri = null;
    String callbackUrl;
	private ProgressDialog progressDialog = null; 
    Logger logger = Logger.getLogger("global");

    private String defaultStatus;
    private String imageUrl;
    
   	Twitter twitter;
    RequestToken requestToken;
    /**
     * A layout resource id is reused as the dialog key that onCreateDialog compares against.
     */
    private final int dialogId = R.layout.main;
    
    /**
     * Exists only between onResume and onPause; both of them cancel and replace it.
     */
    private Timer timer = null;
    
    Handler handler = new Handler();
    
	/**
	 * Create Callbackintent and jump out.
	 * @param resultcode
	 */
    final void finishWithResult(int resultcode){
    	// Locks on the activity, so calls from different threads build and start their intents one
    	// at a time; a second call still starts another intent and calls finish again.
    	synchronized (this) {
		    		//Build Intent from package. 
					Intent intent = new Intent(TwitterOAuthActivity.this, GunntamaActivity.class);
					intent.setData(callbackUri);
					intent.putExtra("RESULT_CODE", resultcode);
					startActivity(intent);
					finish();
    	}
    }

    static void showToast(TwitterOAuthActivity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    static void saveAccessToken(TwitterOAuthActivity activity, AccessToken token) {
        // The token and secret are stored privately under twitter_access_token; commit writes them
        // synchronously before the activity finishes.
        SharedPreferences.Editor editor = activity.getSharedPreferences("twitter_access_token", MODE_PRIVATE).edit();
        editor.putString("token", token.getToken());
        editor.putString("token_secret", token.getTokenSecret());
        editor.commit();
        activity.finishWithResult(7);
    }

    static void finishWithFailure(TwitterOAuthActivity activity) {
        activity.finishWithResult(5);
    }
			 
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
	  
		
		// For request code 0, the result code is passed on both through setResult and as
		// RESULT_CODE on a new intent to GunntamaActivity.
		if(aRequestCode == 0 ){
			setResult(aResultCode);
	    	Uri uri = Uri.parse(getString(R.string.twitter_oauth_callback_url));
				Intent intent = new Intent(this, GunntamaActivity.class);
				intent.setData(uri);
				intent.putExtra("RESULT_CODE", aResultCode);
				startActivity(intent);
			    finish();
		}
	    super.onActivityResult(aRequestCode, aResultCode, aData);
	  }
	// ----------------------------------------------------------
    
	/**
	 * by Back buttion
	 */
	@Override
	public void onBackPressed(){
		finishWithResult(6);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_oauth);

        callbackUri = Uri.parse(getString(R.string.twitter_oauth_callback_url));
        callbackUrl = getString(R.string.twitter_oauth_callback_url);
        twitter = TwitterClients.createTwitterClient(this);
        // Any access token is cleared, so the request-token step starts on an unauthenticated
        // client.
        twitter.setOAuthAccessToken(null);
        
        // show progress dialog
        this.progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Connecting...");
        progressDialog.setCancelable(true);
        // Dismissing the spinner, including by cancelling it, triggers OAuthDismissListener;
        // onDestroy removes the listener before its own dismiss.
        progressDialog.setOnDismissListener(new OAuthDismissListener(this));

        defaultStatus = getIntent().getStringExtra("DefaultStatus");
        imageUrl = getIntent().getStringExtra("Img_Url");
        
        // carry-out OAuth process. and get Access token.
    	AsyncTask<Void, Void, String> task = new TwitterRequestTokenTask(TwitterOAuthActivity.this);
	        progressDialog.show();
	        task.execute();

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        if (id == dialogId) {
            // show loading dialog
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Connetiong...");
            builder.setCancelable(true);
            ProgressDialog.show(getApplicationContext(), "", "Connecting...");
            dialog = builder.create();
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        // clear callback for dismiss dialog
        progressDialog.setOnDismissListener(null);
        progressDialog.dismiss();
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent aIntent) {
        // Only intents whose data starts with the callback URL go on; any other intent is ignored
        // and the activity stays open.
        if (aIntent == null || aIntent.getData() == null ||
            !aIntent.getData().toString().startsWith(callbackUrl)) {
            return;
        }
        // if callback-url match, try to get access token;
        String sVerifier;
        sVerifier = aIntent.getData().getQueryParameter("oauth_verifier");
        assert(requestToken != null);

        AsyncTask<String, Void, AccessToken> task = new TwitterAccessTokenTask(this);
        if( sVerifier != null){
        	// The spinner is hidden, not dismissed, while the access-token task runs.
        	progressDialog.hide();
        	task.execute(sVerifier);
        }else{
        	// A callback without oauth_verifier ends the flow with code 6, the same code as
        	// pressing back.
        	finishWithResult(6);
        }
    }

    @Override
    public void onPause() {
        // stop timeout watcher
        if (timer != null) {
          timer.cancel();
          // purge drops the cancelled task from the timer's queue before the reference is cleared.
          timer.purge();
          timer = null;
        }
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        // start timeout watcher
        if (timer != null) {
          timer.cancel();
          timer = null;
        }
        // Timer(true) uses a daemon thread; the task fires once, 10 * 1000 ms, that is ten
        // seconds, after each resume.
        timer = new Timer(true);
        timer.schedule(new OAuthTimeoutTask(this), 10 * 1000);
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
