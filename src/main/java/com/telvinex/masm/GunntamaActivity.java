/*
 * Hosts the game's native-rendered surface and lays Android widgets over it: two text fields, a
 * video view and a web view, each placed from margins and sizes read through surfaceView.jni.
 * onCreate either builds the layout at once or first runs a minidump-sending activity and builds
 * it when that activity returns. setupLayout starts this activity's own thread, whose run loop
 * posts to activityUpdateHandler every 500 ms until onDestroy sets destroyed. While native code is
 * downloading, onPause binds BGDownloadService, and onResume, finishDownload or onDestroy unbinds
 * it. SNS posts go to Twitter or Facebook activities, and their result codes return to native code
 * through onActivityResult or onNewIntent.
 */
package com.telvinex.masm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.facebook.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import piwi.tw.inappbilling.ingame.PiwiBillingMainActivity;

public class GunntamaActivity extends Activity implements Runnable, piwi.tw.inappbilling.util.marker.Marker {
	/**
	 * Created in setupLayout. Its jni member supplies every layout value and takes every result
	 * code below, so any method that uses it needs setupLayout to have run first.
	 */
	GunntamaSurfaceView surfaceView;
	public boolean dataLoaded;
	/**
	 * Static, so the false written in onCreate is shared by every instance in the process.
	 */
	public static boolean initialized;
	/**
	 * Static and built only when null, so an activity created later reuses the dialog made by the
	 * first setupLayout; hideWebView dismisses it.
	 */
	static ProgressDialog progressDialog = null;

	/**
	 * Null after setupLayout and after unbinding. onResume acts only when it is non-null, and
	 * getDownloadService exposes it as is.
	 */
	BGDownloadService downloadService;
	/**
	 * Set true in onPause as soon as bindService is called, before any connection arrives, and
	 * cleared only by unbindDownloadService.
	 */
	private boolean serviceBound;

	/**
	 * One single-element length filter per limit. applyEditLayout picks 24, 210, 9 or 19
	 * characters by text-field mode, and applyUriFields uses 4 and 2.
	 */
	InputFilter[] lengthFilters9;
	InputFilter[] lengthFilters24;
	InputFilter[] lengthFilters210;
	InputFilter[] lengthFilters2;
	InputFilter[] lengthFilters4;
	InputFilter[] lengthFilters19;
	
	Handler mainHandler;

	private LinearLayout.LayoutParams webLayoutParams = null;

	AsyncFileLoader fileLoader = null;

	public WebView webView;
	public String imageUrl;
	private String defaultStatus;
	
	/**
	 * Margin holders for the two fields, created in setupEditFields and reused by applyEditLayout
	 * and applyUriFields, which only change their margins.
	 */
	private LinearLayout.LayoutParams[] editLayoutParams = new LinearLayout.LayoutParams[2];
	
	EditText[] editFields = new EditText[2];

	private LinearLayout.LayoutParams movieLayoutParams = null;
	VideoView movieView = null;
	
	private Intent pendingIntent = null;
	
	static String logTag = "GunntamaMobageSDK";

	/**
	 * Builds the view tree, starts this activity's run loop on a new thread and starts GCM work.
	 * It is called once, either from onCreate or after the minidump activity returns, and must run
	 * before anything touches surfaceView.jni.
	 */
	private void setupLayout(){
		Context context = getApplicationContext();

		surfaceView = new GunntamaSurfaceView(this, context);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		// When the screen does not match the game's ratio, the surface takes the full screen
		// height and a width of height times ratio minus 0.5, truncated, and is centred
		// horizontally. For example, a 1000-pixel height and a 0.75 ratio give (int)749.5 = 749
		// pixels.
		if (!GunntamaSurfaceView.fitsAspectRatio(size.x, size.y)){
			LinearLayout layout = new LinearLayout(this);
			surfaceView.setLayoutParams(new LinearLayout.LayoutParams((int)(size.y * GunntamaSurfaceView.getAspectRatio() - 0.5f), size.y));
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.addView(surfaceView);
			setContentView(layout);
		} else {
			setContentView(surfaceView);
		}
		
		// Fields are added after the content view is set, because addContentView stacks them above
		// the surface.
		setupEditFields();
		
		// The video view starts disabled. It is attached to the layout only when playMovie first
		// runs.
		if( movieView == null ) {
			movieView = new VideoView(getApplicationContext());
			movieView.setEnabled(false);
			movieView.setMediaController(new MediaController(this));
		}
		
		(new Thread(this)).start();
		
		this.webView = null;
		this.imageUrl = null;
		
		if (progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("connecting...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		// Only one of the two clipboard fields is set, chosen by API level; the other stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		} else {
			legacyClipboard = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);

		}
		
		it.partytrack.sdk.a.d.a = 2704;
		it.partytrack.sdk.a.d.b = "YOUR_PARTYTRACK_APP_KEY";
		it.partytrack.sdk.a.d.m = context.getApplicationContext();
		
		// The version code is read with GET_META_DATA. On NameNotFoundException the stack trace is
		// printed and setup continues.
		try {
			it.partytrack.sdk.a.d.d = ( context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode );
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		it.partytrack.sdk.a.k kk = new it.partytrack.sdk.a.k();
		kk.start();
		
		// Needs surfaceView, because a result code is sent through its jni when the base directory
		// cannot be made.
		makeDownloadDirectories();
		downloadService = null;
		
		// Background registration starts only when Play services are available and no stored id
		// matches the current version code. In every other case getRegistrationId returns an empty
		// string.
		gcmEnabled = checkPlayServices();
		if (gcmEnabled) {
			gcm = GoogleCloudMessaging.getInstance(this);
			registrationId = getRegistrationId(getApplicationContext());
			if (registrationId.isEmpty() && gcmEnabled) {
				(new GcmRegisterTask(this)).execute(null, null, null);
			}
		}
	}

	/**
	 * editFields is replaced with a new array first, so both slots are null. Each call therefore
	 * creates and adds two new field containers before hiding them.
	 */
	private void setupEditFields(){
		editFields = new EditText[2];
		for (int index = 0; index < 2; index++){
			if (editFields[index] == null){
				editFields[index] = new EditText(getApplicationContext());
				LinearLayout layout = new LinearLayout(this);
				editLayoutParams[index] = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				editFields[index].setLayoutParams(editLayoutParams[index]);
				editFields[index].setInputType(InputType.TYPE_CLASS_TEXT);
				layout.addView(editFields[index]);
				this.addContentView(layout,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		// Fields start hidden until applyEditLayout or applyUriFields makes them visible.
		hideEditFields();

		lengthFilters9 = new InputFilter[1];
		lengthFilters9[0] = new InputFilter.LengthFilter(9);
		lengthFilters24 = new InputFilter[1];
		lengthFilters24[0] = new InputFilter.LengthFilter(24);
		lengthFilters210 = new InputFilter[1];
		lengthFilters210[0] = new InputFilter.LengthFilter(210);
		lengthFilters2 = new InputFilter[1];
		lengthFilters2[0] = new InputFilter.LengthFilter(2);
		lengthFilters4 = new InputFilter[1];
		lengthFilters4[0] = new InputFilter.LengthFilter(4);
		lengthFilters19 = new InputFilter[1];
		lengthFilters19[0] = new InputFilter.LengthFilter(19);

		// Created here and attached only by applyEditLayout, in modes 1 and 2.
		shortLimitWatcher = new ShortTextLimitWatcher(this);
		longLimitWatcher = new LongTextLimitWatcher(this);
	}

	/**
	 * Creates the external files directory and one subdirectory per asset category. mkdir makes a
	 * single level, so the base fails when its parent is missing, and native code then gets result
	 * code 5. A subdirectory that cannot be made ends the loop silently and leaves the rest
	 * uncreated.
	 */
	private void makeDownloadDirectories(){
		File storageDir = Environment.getExternalStorageDirectory();
		File dataDir = new File(storageDir.getAbsolutePath() + "/Android/data/com.telvinex.masm/files");
		if (dataDir.exists() || dataDir.mkdir()){
			String[] subDirectories = {"/battle_move", "/bgm", "/camp_enclosure", "/cut_bg", "/effect", "/family_mark_adv",
					"/gacha", "/game", "/general", "/general_composite", "/general_cut", "/general_evolve",
					"/general_get", "/general_icon", "/general_name", "/general_nickname", "/headline", "/icon_honor",
					"/map", "/medal", "/model", "/movie", "/motion", "/news", "/puzzle", "/puzzle_bg",
					"/puzzle_icon_message", "/puzzle_icon_skill", "/se", "/shader", "/talk", "/talk_bg", "/title",
					"/tutorial", "/ui", "/ui_base", "/war_banner", "/titlejob", "/training"};
			for (String subDirectory : subDirectories){
				File dir = new File(storageDir.getAbsolutePath() + "/Android/data/com.telvinex.masm/files" + subDirectory);
				if (!dir.exists() && !dir.mkdir()){
					return;
				}
			}
			return;
		}
		surfaceView.jni.NotifyDownloadResult(5, 0);
	}

	public static String referralCode = "";
	public static boolean inBattle = false;
	public boolean browserShown = false;
	private boolean bgdlServiceRunning = false;

	/**
	 * Only stores the flag; shouldThrottleDownload returns it unchanged.
	 */
	final void setBGDLServiceRunning(boolean running){
		bgdlServiceRunning = running;
	}

	final boolean shouldThrottleDownload(){
		return bgdlServiceRunning;
	}

	/**
	 * Counts UTF-8 bytes, not chars: "a" is 1, "é" is 2 and most CJK characters are 3.
	 */
	static int getTextByteLength(String text){
		return text.getBytes(StandardCharsets.UTF_8).length;
	}

	/**
	 * Writes the flag under the same key that onCreate then reads with getInt.
	 */
	public static void setGcChecked() {
		PreferencesHelper.setFlag("mygcchked");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		{
			// Turns off HTTP and HTTPS keep-alive for the platform URL connection, so each request
			// opens its own connection.
			System.setProperty("http.keepAlive", "false");
			System.setProperty("https.keepAlive", "false");
		}

		PreferencesHelper.initPreferencesFromPackage(
			this, "jp.co.obnonix.sp.gunntama_settings");

		setGcChecked();
		
		// Runs only when the value under that key reads 0. With no data URI, the native library is
		// loaded only to fetch a URL. The browser is then opened on it and the process is killed,
		// so nothing after this block runs.
		if(PreferencesHelper.getInt("mygcchked")==0){
			String str = getIntent().getDataString();
  	  	    if( str == "" || str == null) {
  	  	  		getResources();
  	  	  		System.loadLibrary("Gunntama");
  	  	  		GunntamaJni gunntamaJni = new GunntamaJni(this, null, this.getApplicationContext());
  	  	  		String url = gunntamaJni.GetCheckViaMyGCURL();
  	  	  		Uri gunntamaUri = Uri.parse(url);
  	  	  		startActivity(new Intent(Intent.ACTION_VIEW, gunntamaUri));
  	  	  		finish();
  	  	  		android.os.Process.killProcess(android.os.Process.myPid());
  	  	  		return;
			} else {
  	  	  		if( 28 <= str.length() ) {
  	  	  			if( str.substring(0,28).equals("gunntama://gunntama/?rf=mygc") ) {
  	  	  				referralCode = str.substring(21);
  	  	  			}
  	  	  		}
			}
		}
		
		Intent it = getIntent();
		String action = it.getAction();
		// A VIEW launch sets OnBattleStart=true on its own intent. The data URI is dereferenced
		// here, so such an intent is expected to carry one.
		if(Intent.ACTION_VIEW.equals(action))
		{
			Uri pageURI = it.getData();
			String strUri = "uri = [" + pageURI.toString() + "]";


			it.putExtra("OnBattleStart", true);
		}

		dataLoaded = false;
		initialized = false;
		
		// Created on the UI thread in onCreate, so posts to it run on that thread.
		mainHandler = new Handler();
		
		// If the minidump directory holds any .dmp file, layout waits: MinidumpSendActivity runs
		// first, and onActivityResult calls setupLayout when it returns. Until then surfaceView is
		// null.
		final File dir = minidumpDirectory();
		notificationHelper = new NotificationHelper(this, getApplicationContext());
		if (!dir.exists() || 0 >= dir.listFiles(suffixFilter(".dmp")).length){
			setupLayout();
		} else {
			Intent intent = new Intent(getApplicationContext(), MinidumpSendActivity.class);
			startActivityForResult(intent, MINIDUMP_DIALOG_CALLBACK);
		}

		PiwiBillingMainActivity.setCallbackHandler(this);
	}
	
  /**
   * Returns a SuffixFilenameFilter for the given suffix; onCreate uses it with ".dmp".
   */
  public static FilenameFilter suffixFilter(final String suffix) {
	return new SuffixFilenameFilter(suffix);
  }

	/**
	 * Same external files base as the download directories, with a minidump leaf.
	 */
	protected static File minidumpDirectory() {
		return new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.telvinex.masm/files/minidump");
	}

	// Counts surrogate pairs, characters in several symbol blocks and the yen sign.
	protected static int countSymbolCharacters(String text) {
		// A supplementary code point counts once, and the extra index++ skips its low surrogate.
		// For example, "a☆😀" gives 2, since ☆ (U+2606) falls in the 0x2600 block. The ranges
		// 0x2200–0x259F and 0x2800–0x28FF are not counted.
		int count = 0;
		for (int index = 0; index < text.length(); index++) {
			int codePoint = text.codePointAt(index);
			if (Character.isSupplementaryCodePoint(codePoint)) {
				count++;
				index++;
			} else if (0x2000 <= codePoint && codePoint <= 0x20FF) {
				count++;
			} else if (0x2100 <= codePoint && codePoint <= 0x21FF) {
				count++;
			} else if (0x25A0 <= codePoint && codePoint <= 0x25FF) {
				count++;
			} else if (0x2600 <= codePoint && codePoint <= 0x26FF) {
				count++;
			} else if (0x2700 <= codePoint && codePoint <= 0x27FF) {
				count++;
			} else if (0x2900 <= codePoint && codePoint <= 0x29FF) {
				count++;
			} else if (codePoint == 0xA5) {
				count++;
			}
		}
		return count;
	}
	
	@Override
	protected void onDestroy(){
		// Set first, so the run loop stops after its current sleep.
		destroyed = true;
		// Teardown is skipped only when the changing-configuration mask equals one of these three
		// values exactly. Any other combination tears down the native side and the download
		// service. super.onDestroy runs in every case.
		if(getChangingConfigurations() != ActivityInfo.CONFIG_ORIENTATION &&
			getChangingConfigurations() != ActivityInfo.CONFIG_TOUCHSCREEN &&
			getChangingConfigurations() != (ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE)){
			if(surfaceView != null)	surfaceView.jni.finish();
			if(serviceBound)		unbindDownloadService(false);
			GunntamaJni.billingDestroy ();
		}
		super.onDestroy();
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		AppEventsLogger.activateApp(this.getApplicationContext());
		
		// Acts only once the service reference is set. A running task is woken before unbinding,
		// and false keeps the foreground notification. If the service is bound but the reference
		// is still null, it stays bound.
		if (downloadService != null){
			if (downloadService.isTaskRunning()){
				downloadService.wakeTask();
			}
			unbindDownloadService(false);
		}
		
		if (surfaceView != null)
			surfaceView.onResume();
		
		System.gc();
		
		// Rechecks Play services on every resume. The error dialog can appear again only if the
		// stored status was reset to enabled since it last showed.
		gcmEnabled = checkPlayServices();
	}

	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	protected void onPause(){
		super.onPause();
		if (surfaceView != null)
			surfaceView.onPause();
		
		// Binds only when native code reports a download in progress. serviceBound is set right
		// away, so unbindDownloadService can unbind even before the connection arrives.
		if (surfaceView != null && surfaceView.jni.isFileDownloding()){
			Intent intent = new Intent(this, BGDownloadService.class);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			serviceBound = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only key-down events for the back key are taken here; every other key or action falls
		// through to the default handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch(keyCode){
				// The exit dialog takes the back key, so the default back handling does not also
				// finish the activity.
				case KeyEvent.KEYCODE_BACK:
					new AlertDialog.Builder(GunntamaActivity.this)
						.setTitle(R.string.finish_dialog_title)
						.setMessage(R.string.finish_dialog_msg)
						.setPositiveButton(R.string.finish_dialog_button_yes, new ExitDialogClickListener(this))
						.setNegativeButton(R.string.finish_dialog_button_no, null)
						.show();
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	NotificationHelper notificationHelper = null;
	
	/**
	 * Places and configures field 0, and field 1 in mode 8, from values read through jni on each
	 * call. Both watchers are removed before one is added back, so repeated calls never stack
	 * listeners, and the text is cleared each time.
	 */
	protected final void applyEditLayout()
	{
		editLayoutParams[0].setMargins(
				surfaceView.jni.GetEditLeft(0),surfaceView.jni.GetEditTop(0),
				surfaceView.jni.GetEditPaddingRight(0),surfaceView.jni.GetEditPaddingBottom(0));
		editFields[0].setWidth(surfaceView.jni.GetEditWidth(0));
		editFields[0].setHeight(surfaceView.jni.GetEditHeight(0));
		editFields[0].setLayoutParams(editLayoutParams[0]);


		editFields[0].removeTextChangedListener(shortLimitWatcher);
		editFields[0].removeTextChangedListener(longLimitWatcher);
		editFields[0].getText().clear();
		editFields[0].setVisibility(View.VISIBLE);
		editFields[0].setCursorVisible(true);
		editFields[0].setBackgroundColor(Color.TRANSPARENT);
		editFields[0].setTextColor(Color.BLACK);
		editFields[0].setTextSize(surfaceView.jni.GetEditFontSize());
		
		editFields[0].setHorizontallyScrolling(false);


		// Modes not listed, such as 0, 6 or 7, match no case. The field then keeps whatever input
		// type, filters, gravity and line limit an earlier call gave it.
		int nInputType = surfaceView.jni.GetTextFieldMode();
		switch(nInputType)
		{
		// Single-line centred text of up to 24 characters, checked by the short watcher.
		case 1:
			editFields[0].setRawInputType(InputType.TYPE_CLASS_TEXT);
			editFields[0].setGravity(Gravity.CENTER);
			editFields[0].setFilters(lengthFilters24);
			editFields[0].setMaxLines(1);
			editFields[0].addTextChangedListener(shortLimitWatcher);
			break;
		// Left-aligned multi-line text of up to 210 characters and 200 lines, checked by the long
		// watcher.
		case 2:
			editFields[0].setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			editFields[0].setFilters(lengthFilters210);
			editFields[0].setGravity(Gravity.LEFT);
			editFields[0].setMaxLines(200);
			editFields[0].addTextChangedListener(longLimitWatcher);
			break;
		// Modes 3 and 8 take up to 9 digits. Mode 4 takes 9 text characters and mode 5 takes 19,
		// all on one centred line.
		case 3:
			editFields[0].setRawInputType(InputType.TYPE_CLASS_NUMBER);
			editFields[0].setFilters(lengthFilters9);
			editFields[0].setGravity(Gravity.CENTER);
			editFields[0].setMaxLines(1);
			break;
		case 4:
			editFields[0].setRawInputType(InputType.TYPE_CLASS_TEXT);
			editFields[0].setFilters(lengthFilters9);
			editFields[0].setGravity(Gravity.CENTER);
			editFields[0].setMaxLines(1);
			break;
		case 5:
			editFields[0].setRawInputType(InputType.TYPE_CLASS_TEXT);
			editFields[0].setFilters(lengthFilters19);
			editFields[0].setGravity(Gravity.CENTER);
			editFields[0].setMaxLines(1);
			break;
		case 8:
			editFields[0].setRawInputType(InputType.TYPE_CLASS_NUMBER);
			editFields[0].setFilters(lengthFilters9);
			editFields[0].setGravity(Gravity.CENTER);
			editFields[0].setMaxLines(1);
			break;
		}
		editFields[0].requestLayout();

		// Only mode 8 uses the second field, as 9-character text. In other modes field 1 keeps its
		// earlier state and visibility.
		if(nInputType == 8)
		{
			editLayoutParams[1].setMargins(surfaceView.jni.GetEditLeft(1),surfaceView.jni.GetEditTop(1),
					surfaceView.jni.GetEditPaddingRight(1),surfaceView.jni.GetEditPaddingBottom(1));
			editFields[1].setWidth(surfaceView.jni.GetEditWidth(1));
			editFields[1].setHeight(surfaceView.jni.GetEditHeight(1));
			editFields[1].setLayoutParams(editLayoutParams[1]);


			editFields[1].removeTextChangedListener(shortLimitWatcher);
			editFields[1].removeTextChangedListener(longLimitWatcher);
			editFields[1].getText().clear();
			editFields[1].setVisibility(View.VISIBLE);
			editFields[1].setCursorVisible(true);
			editFields[1].setBackgroundColor(Color.TRANSPARENT);
			editFields[1].setTextColor(Color.BLACK);
			editFields[1].setTextSize(surfaceView.jni.GetEditFontSize());
			editFields[1].setHorizontallyScrolling(false);

			switch(nInputType)
			{
			case 8:
				editFields[1].setRawInputType(InputType.TYPE_CLASS_TEXT);
				editFields[1].setFilters(lengthFilters9);
				editFields[1].setGravity(Gravity.CENTER);
				editFields[1].setMaxLines(1);
				break;
			}
			editFields[1].requestLayout();
		}
	}

	/**
	 * Hides the soft keyboard for each field's window and makes the field invisible. The text in
	 * the fields is left in place.
	 */
	protected final void hideEditFields(){
		int count = editFields.length;
		InputMethodManager imm = null;
		for (int index = 0; index < count; index++){
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editFields[index].getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			editFields[index].setVisibility(View.INVISIBLE);
			editFields[index].setCursorVisible(false);
		}
	}
	
	public final void downloadFile(String fileName)
	{
	    File dataDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.telvinex.masm/files");
        // mkdirs creates any missing parents. On failure native code gets result code 5, the same
        // code makeDownloadDirectories sends.
        if(!dataDir.exists()){
            if(!dataDir.mkdirs()){
            	surfaceView.jni.NotifyDownloadResult(5, 0);
                return;
            }
        }

        File dataFile = new File(dataDir, fileName);
        long timestamp = System.currentTimeMillis();
        String url = "http://" + surfaceView.jni.GetDownLoadHostName() +
        		"/" + surfaceView.jni.GetGreeTarget() +
        		"/download/data/" + surfaceView.jni.GetLastVersion() +
        		"/a/" + fileName +
        		"?stamp=" + timestamp;
        this.fileLoader = new AsyncFileLoader(url,dataFile);

        // Replaced on every call, so pollHandler refers to the latest download only.
        pollHandler = new DownloadPollHandler(this);
        fileLoader.execute();
        pollHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	Handler pollHandler;
	/**
	 * The period of the run loop's sleep.
	 */
	private static final int CHECK_INTERVAL_MILLIS = 500;

	/**
	 * Shows both fields as numeric inputs limited to 4 and 2 digits, placed from jni values.
	 * Unlike applyEditLayout, it leaves text watchers, gravity, background and text size as they
	 * were.
	 */
	protected final void applyUriFields()
	{
		editLayoutParams[0].setMargins(
			surfaceView.jni.GetEditLeft(0),surfaceView.jni.GetEditTop(0),
			surfaceView.jni.GetEditPaddingRight(0),surfaceView.jni.GetEditPaddingBottom(0));
		editFields[0].setWidth(surfaceView.jni.GetEditWidth(0));
		editFields[0].setHeight(surfaceView.jni.GetEditHeight(0));
		editFields[0].setLayoutParams(editLayoutParams[0]);
		editFields[0].requestLayout();

		editFields[0].setTextColor(Color.BLACK);
		editFields[0].setMaxLines(1);
		
		editFields[0].setInputType(InputType.TYPE_CLASS_NUMBER);
		editFields[0].getText().clear();
		editFields[0].setVisibility(View.VISIBLE);
		editFields[0].setCursorVisible(true);
		editFields[0].setFilters(lengthFilters4);

		editLayoutParams[1].setMargins(
				surfaceView.jni.GetEditLeft(1),surfaceView.jni.GetEditTop(1),
				surfaceView.jni.GetEditPaddingRight(1),surfaceView.jni.GetEditPaddingBottom(1));
		editFields[1].setWidth(surfaceView.jni.GetEditWidth(1));
		editFields[1].setHeight(surfaceView.jni.GetEditHeight(1));
		editFields[1].setLayoutParams(editLayoutParams[1]);
		editFields[1].requestLayout();

		editFields[1].setTextColor(Color.BLACK);
		editFields[1].setMaxLines(1);


		editFields[1].setInputType(InputType.TYPE_CLASS_NUMBER);
		editFields[1].getText().clear();
		editFields[1].setVisibility(View.VISIBLE);
		editFields[1].setCursorVisible(true);
		editFields[1].setFilters(lengthFilters2);
	}
		
	TextWatcher shortLimitWatcher;
	TextWatcher longLimitWatcher;


	/**
	 * Plays movie/<name from jni> from the external files directory. If that file is missing, it
	 * is first copied out of the APK assets at the same relative path.
	 */
	protected final void playMovie()
	{

		if(movieView == null)	return;
		String playFileName = "";
		File dataDir;
		dataDir = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.telvinex.masm/files/movie");
        if(!dataDir.exists())
        {
			dataDir.mkdirs();
        }
        
		String pathName = "";
		String putDirectory = "movie/";
		{
			pathName = surfaceView.jni.GetMovieFileName();
			playFileName = putDirectory + pathName;
			pathName = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.telvinex.masm/files/" + playFileName;
		}
		
		File dstFile= new File(pathName);
		// Copies in 1 KB chunks, counting down from in.available(), into a new file opened in
		// append mode. An IOException while opening or writing prints the trace and returns
		// without playing.
		if(!dstFile.exists())
		{
			InputStream in = null;
			OutputStream out = null;
			AssetManager assetManager = this.getResources().getAssets();
			try{
				int size = 0;
				in = assetManager.open(playFileName);
				size = in.available();
				try{
					out = new FileOutputStream(pathName, true);
					byte[] buffer = new byte[1024];
					do
					{
						int readSize = in.read(buffer);
						out.write(buffer, 0, readSize);
						size -= readSize;
					}while(0<size);
					out.close();
					out = null;
				}
				catch(IOException e)
				{
					e.printStackTrace();
					return;
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				return;
			}
		}

		// Z-order on top puts the video surface above the game surface.
		movieView.setZOrderOnTop(true);
		movieView.setVisibility(View.VISIBLE);
		movieView.setEnabled(true);
		movieView.setVideoPath(pathName);
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		// The container is added only once, when movieLayoutParams is first null. In the letterbox
		// branch the margins are read only at that time; in the full-screen branch they are read
		// again from jni on every call.
		if (!GunntamaSurfaceView.fitsAspectRatio(size.x, size.y)){
			if(movieLayoutParams == null)
			{
				LinearLayout layout = new LinearLayout(this);
				movieLayoutParams = new LinearLayout.LayoutParams((int)(size.y * GunntamaSurfaceView.getAspectRatio() - 0.5f), size.y);
				movieLayoutParams.setMargins(
						surfaceView.jni.GetMovieLeft(),
						surfaceView.jni.GetMovieTop(),
						surfaceView.jni.GetMoviePaddingRight(),
						surfaceView.jni.GetMoviePaddingBottom() );
				movieView.setLayoutParams(movieLayoutParams);
				layout.setGravity(Gravity.CENTER_HORIZONTAL);
				layout.addView(movieView);
				this.addContentView(layout,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}
		} else {
			if(movieLayoutParams == null)
			{
				LinearLayout layout = new LinearLayout(this);
				movieLayoutParams  = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				movieView.setLayoutParams(movieLayoutParams);
				layout.addView(movieView);
				this.addContentView(layout,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}
			movieLayoutParams.setMargins(
					surfaceView.jni.GetMovieLeft(),
					surfaceView.jni.GetMovieTop(),
					surfaceView.jni.GetMoviePaddingRight(),
					surfaceView.jni.GetMoviePaddingBottom() );
		}
		movieView.requestLayout();
		// These setters replace any earlier listeners, so repeated calls do not stack them.
		movieView.setOnPreparedListener(new MediaPreparedListener(this));
		movieView.setOnCompletionListener(new MediaCompletionListener(this));
	}
	
	/**
	 * Hides the view without removing it, so playMovie can reuse it, and tells native code to
	 * leave movie mode.
	 */
	protected final void stopMovie()
	{
		movieView.setEnabled(false);
		movieView.setVisibility(View.INVISIBLE);
		surfaceView.jni.ResetMovieMode();
	}

	/**
	 * Builds a view only when none exists, so calling it again while one is shown does nothing;
	 * hideWebView must run before a new imageUrl can load. postToSns sets imageUrl, and
	 * setupLayout resets it to null.
	 */
	public final void showWebView(){
		if (webView == null)
		{
			webView = new WebView(getApplicationContext());

			webView.setWebViewClient(new WebViewClient());
			webView.setVerticalScrollbarOverlay(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			
			webView.setBackgroundColor(Color.TRANSPARENT);

			
			// The software layer is set only on API 11 and up, where setLayerType exists.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			webView.setVisibility(View.VISIBLE);
			webView.setEnabled(true);

			LinearLayout layout = new LinearLayout(this);
			
			webLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			webView.setLayoutParams(webLayoutParams);
			layout.addView(webView);
			this.addContentView(layout,
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			// Margins are set after the container is added, then applied by requestLayout.
			webLayoutParams.setMargins(
					surfaceView.jni.GetWebLeft(),
					surfaceView.jni.GetWebTop(),
					surfaceView.jni.GetWebPaddingRight(),
					surfaceView.jni.GetWebPaddingBottom() );
			webView.requestLayout();
			webView.requestFocus(View.FOCUS_DOWN);
			// The plain WebViewClient set above is replaced by GunntamaWebViewClient before the
			// load starts.
			webView.setWebViewClient( new GunntamaWebViewClient(this) );
			webView.loadUrl(imageUrl);
		}
	}
	
	/**
	 * Stops and destroys the view and drops the reference, so the next showWebView builds a fresh
	 * one. The 100 ms sleep blocks the calling thread between clearing and destroy. The shared
	 * progress dialog is dismissed whether or not a web view existed.
	 */
	public final void hideWebView()
	{
		if (webView != null)
		{
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.setVisibility(WebView.GONE);
			webView.clearCache(false);
			webView.clearHistory();
			
			try{Thread.sleep(100);}catch(Exception e){e.printStackTrace();}
			
			webView.destroyDrawingCache();
			unregisterForContextMenu(webView);
			webView.destroy();
			webView = null;
		}
		
		if (progressDialog.isShowing()){
			if (progressDialog != null){
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Calls finishTask on downloadService directly, so the service must be connected. Unbinding
	 * with true also removes the foreground notification.
	 */
	final void finishDownload(){
		 downloadService.finishTask();
		 unbindDownloadService(true);
	}
	
	/**
	 * Does nothing unless the service was bound in onPause. Clears the reference so later calls
	 * and onResume skip it. A service whose connection has not arrived yet has no foreground to
	 * stop.
	 */
	final void unbindDownloadService(boolean removeNotification){
		if (serviceBound){
			unbindService(serviceConnection);
			if (downloadService != null) downloadService.stopForeground(removeNotification);
			downloadService = null;
			serviceBound = false;
		}
	}
	
	/**
	 * A single connection object for the activity's life, so bindService and unbindService get the
	 * same instance.
	 */
	private ServiceConnection serviceConnection = new GunntamaServiceConnection(this);

	public final boolean isServiceBound() {
		return serviceBound;
	}

	public final BGDownloadService getDownloadService() {
		return downloadService;
	}
	
	/**
	 * Created with the activity on the UI thread, so messages that run sends from its own thread
	 * are handled there.
	 */
	private Handler activityUpdateHandler = new ActivityUpdateHandler(this);

	public final GunntamaJni getJni(){
		return surfaceView.jni;
	}
	
	int retryCount = 0;
	/**
	 * Written on the UI thread in onDestroy and read by the run loop on its own thread, hence
	 * volatile.
	 */
	private volatile boolean destroyed = false;

	/**
	 * Loops until the activity is destroyed: sleeps CHECK_INTERVAL_MILLIS (500 ms), then asks
	 * activityUpdateHandler to run its UI-thread work. An interrupt only cuts one sleep short.
	 */
	public void run() {
		while(!destroyed){
			try{
				Thread.sleep(CHECK_INTERVAL_MILLIS);
			} catch(InterruptedException ex){}
			activityUpdateHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * True only while a Twitter post started by postToSns awaits its callback. onNewIntent reports
	 * 6 if an intent with no data arrives in the meantime.
	 */
	private boolean waitingForSnsResult;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch(requestCode) {
			case PLAY_SERVICES_RESOLUTION_REQUEST:
			{
				break;
			}
			// Layout is built here, once the minidump activity returns, whatever its result code.
			case MINIDUMP_DIALOG_CALLBACK:
			{
				setupLayout();
				break;
			}
			// The Facebook and Twitter codes pass resultCode straight to native code and clear the
			// waiting flag.
			case FB_COMPLETE:
			{
				super.onActivityResult(requestCode, resultCode, data);
				surfaceView.jni.SNSPostExecuteResult(resultCode);
				waitingForSnsResult = false;
				break;
			}
			case TWITTER_NEED_OAUTH:
			case TWITTER_OAUTHTOKEN_PRE_SUC:
			{

				super.onActivityResult(requestCode, resultCode, data);
				surfaceView.jni.SNSPostExecuteResult(resultCode);
				waitingForSnsResult = false;
				break;
			}
			// Other codes go to the billing helper first; super runs only when the helper does not
			// handle them.
			default:
				if(!GunntamaJni.mHelper.handleActivityResult(requestCode, resultCode, data)){
					super.onActivityResult(requestCode, resultCode, data);
				}
				break;
		}
		
	}

	public final void postToSns(String imageUrl,int snsKind)
	{
		try
		{
			// Default status bytes are decoded as Big5. If that throws, defaultStatus keeps its
			// previous value and posting goes on.
			byte[] byData = surfaceView.jni.GetSNSDefaultStatus();
			defaultStatus = new String(byData,"big5");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		
		this.imageUrl = imageUrl;

		// snsKind indexes LoginType.values(). Any kind other than TWITTER or FACEBOOK does
		// nothing, and an index outside the enum throws.
		switch(LoginType.values()[snsKind]) {
			// Started with startActivity, so the outcome comes back through onNewIntent. If the
			// start fails, native code gets 5.
			case TWITTER:
				try{
					Intent intent = new Intent(GunntamaActivity.this, TwitterOAuthActivity.class);
		            intent.putExtra("DefaultStatus", defaultStatus);
		            intent.putExtra("Img_Url", imageUrl);
		            startActivity(intent);
		            waitingForSnsResult = true;
				}
				catch(Exception e) {
					e.printStackTrace();
					waitingForSnsResult = false;
					surfaceView.jni.SNSPostExecuteResult( 5 );
				}
				break;
			// The result arrives in onActivityResult under FB_COMPLETE. The waiting flag is not
			// set on this path.
			case FACEBOOK:
				try{
					Intent intent = new Intent(GunntamaActivity.this, FBActivity.class);
		            intent.putExtra("DefaultStatus", defaultStatus);
		            intent.putExtra("ImageURL", imageUrl);
		            startActivityForResult(intent, FB_COMPLETE);
				}
				catch(Exception e) {
					e.printStackTrace();
					waitingForSnsResult = false;
					surfaceView.jni.SNSPostExecuteResult( 5 );
				}
				break;
			}

	}

	@Override
	public void onNewIntent (Intent intent) {
		if (intent != null && intent.getData() != null) {
		  if (intent.getData().toString().startsWith(getString(R.string.twitter_oauth_callback_url))) {
			  if(intent.getIntExtra("RESULT_CODE", 0) == 7)
			  {
				Intent it = new Intent(this, TweetActivity.class);
			    it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
			                | Intent.FLAG_ACTIVITY_CLEAR_TOP
			                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			    it.putExtra("DefaultStatus", defaultStatus);
			    it.putExtra("Img_Url", imageUrl);
			  	startActivityForResult(it, TWITTER_NEED_OAUTH);
			  }
			  else
			  {
				  waitingForSnsResult = false;
				  surfaceView.jni.SNSPostExecuteResult( intent.getIntExtra("RESULT_CODE", 0) );
			  }
		  }
		  super.onNewIntent(intent);
		}
		else {
			// An intent with no data while a Twitter post is pending reports 6 and clears the
			// flag; otherwise it is ignored.
			if (waitingForSnsResult) {
				waitingForSnsResult = false;
				surfaceView.jni.SNSPostExecuteResult( 6 );
			}
		}
	}

	public ClipboardManager clipboardManager = null;
	public android.text.ClipboardManager legacyClipboard = null;
	
	
	/**
	 * Request codes for onActivityResult. All five values differ, so each case there matches only
	 * its own caller.
	 */
	static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	static final int MINIDUMP_DIALOG_CALLBACK = 14;
	protected static final int FB_COMPLETE = 13;
	protected static final int TWITTER_NEED_OAUTH = 11;
	protected static final int TWITTER_OAUTHTOKEN_PRE_SUC = 12;
	
	/**
	 * On failure the stored registration id is removed and false is returned. A recoverable error
	 * shows the dialog only when the saved status is not "asked". Starting from "", the first
	 * failure saves "asked" and shows the dialog, a second failure shows nothing, and a success
	 * saves "enabled", so the next failure shows it again.
	 */
	private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (resultCode != ConnectionResult.SUCCESS) {
	    	SharedPreferences.Editor regEditor = getSharedPreferences(GunntamaActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit();
	    	regEditor.remove(PROPERTY_REG_ID);
	    	regEditor.commit();
	    	
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	        	String playServicesStatus = getSharedPreferences(GunntamaActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString(PLAY_SERVICES_STATUS, "");
	        	if (!playServicesStatus.equals(PLAY_SERVICES_NEED_ASKING)) {
		        	savePlayServicesStatus(PLAY_SERVICES_NEED_ASKING);
		            GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        	}
	        }
	        return false;
	    }
	    savePlayServicesStatus(PLAY_SERVICES_ENABLED);
	    return true;
	}
	
	/**
	 * Uses the same preferences file, named after this class, that holds the registration id.
	 */
	private void savePlayServicesStatus(String status) {
		final SharedPreferences prefs = getSharedPreferences(GunntamaActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PLAY_SERVICES_STATUS, status);
		editor.commit();
	}
	
	GoogleCloudMessaging gcm = null;
	String gcmSenderId = "YOUR_GCM_SENDER_ID";
	boolean gcmEnabled = false;
	String registrationId = "";
	private static final String PLAY_SERVICES_STATUS = "play_services_status";
	private static final String PLAY_SERVICES_ENABLED = "enabled";
	private static final String PLAY_SERVICES_NEED_ASKING = "asked";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Stores the id together with the current version code, so getRegistrationId can discard it
     * once the version changes.
     */
    void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getSharedPreferences(GunntamaActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        int appVersion = versionCodeOf(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    /**
     * Returns 0 when the package cannot be found.
     */
    private static int versionCodeOf(Context context) {
        int appVersion = 0;
		try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
	}
    /**
     * Returns "" when GCM is off, when no id is stored, or when the stored version differs from
     * the current one; stored 5 against current 6 gives "". The Integer.MIN_VALUE default makes a
     * missing version mismatch any real version code.
     */
    public final String getRegistrationId(Context context) {
    	if (!gcmEnabled) {
    		return "";
    	}
        final SharedPreferences prefs = getSharedPreferences(GunntamaActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
	        return "";
        }
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = versionCodeOf(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }
}
