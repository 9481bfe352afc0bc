/*
 * Bridges Android and a native engine: native methods pass lifecycle, update, render, touch input,
 * send and receive queues and purchase results into the engine and report overlay geometry back,
 * while Java methods supply display metrics and device and storage facts and open browser, mail,
 * clipboard and billing screens. The constructor puts the activity, view and context in static
 * fields shared by every instance and by the static billing and file helpers. Most methods cast
 * the activity to GunntamaActivity and act at once or post a Runnable to the main looper. Billing
 * uses a static IabHelper that billingCreate builds and billingDestroy disposes.
 */
package com.telvinex.masm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;

import it.partytrack.sdk.a_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import jp.co.obnonix.ktgl.Jni;

import piwi.tw.inappbilling.ingame.PiwiBillingMainActivity;

public  class GunntamaJni extends Jni
{
	/**
	 * Static, so each construction overwrites all three, and static helpers such as
	 * SaveInAppForConsume and alert read whichever context was set last; they stay null until an
	 * instance is built.
	 */
	protected static GLSurfaceView  m_view;
	protected static Activity       m_activity;
	protected static Context        m_context;

	public      native boolean  TestCallBack( int i );
	public      native void BackGroundUpdate();

	public      native boolean  initSystem(AssetManager assetManager, String saveFileDir, String rezFileTextPath);
	public      native boolean  initGraphics();
	public      native boolean  initGameData();
	public      native boolean  isGraphicsValid();
	public      native void     changeSurface(int width, int height, float usingOnDensityDpi);
	public      native void     update();
	public      native void     render();
	public      native void     pause();
	public      native void     resume(boolean isPlayVideo);
	public      native void     finish();
	public      native void windowFocusChanged(boolean hasFocus);    
	public      native void     touchEvent( int event, int x, int y );
	public      native void NotifyDownloadResult(int result, int dlogNo);
	public      native void NotifyDownloadProgress( int percent );
	public      native boolean IsMovieMode();
	public      native int  GetMovieLeft();
	public      native int  GetMovieTop();
	public      native int  GetMovieWidth();
	public      native int  GetMovieHeight();
	public      native int  GetMoviePaddingRight();
	public      native int  GetMoviePaddingBottom();
	public      native String GetMovieFileName();
	public      native boolean  IsMovieEnd();
	public      native void ResetMovieMode();
	public      native void ResetEditMode();
	public      native void CallbackGetVerifierCode( String result, int statuscode  );
	public      native String GetCheckViaMyGCURL();

	public      native int  GetEditFontSize();
	public      native void SetGreeTarget(int target);
	public      native String GetGreeTarget();
	
	public      native void SetTextJstring( String str, final int List, final int dogNo );
	public      native void SetText(byte[] b);
	public      native void SetText2(byte[] b);
	public      native void SetText2Jstring( String str );
	public      native boolean  IsEditEnd();
	public      native boolean  IsEditMode();
	public      native boolean  IsEditModeInAppAgeAuth();
	public      native int  GetTextFieldMode();
	public      native int  GetEditLeft(int nPart);
	public      native int  GetEditTop(int nPart);
	public      native int  GetEditWidth(int nPart);
	public      native int  GetEditHeight(int nPart);
	public      native int  GetEditPaddingRight(int height);
	public      native int  GetEditPaddingBottom(int height);
	
	public      native int  GetWebLeft();
	public      native int  GetWebTop();
	public      native int  GetWebWidth();
	public      native int  GetWebHeight();
	public      native int  GetWebPaddingRight();
	public      native int  GetWebPaddingBottom();
	public      native void UpdateItemInfo();
	public      native int GetRecoverItemPrice();
	public      native int GetClientVersion();
	public		native int GetLastVersion();
	public static native String GetSNSCode(int snstype);
	public static native void GetBalanceResult(int balance);
	public		native boolean IsDownloadMode();
	public 		native int GetDLManagerStatus();
	public 		native void SNSPostExecuteResult(int result);

	public    native byte[] GetSNSDefaultStatus();
	public    native String GetSNSDefaultSentense();
	public		native void PushToRecvQ(byte[] query);
	public		native void PushToSendQ(int key, byte[] query, int size);
	public		native void PushToSendQAndRecvError(int key, byte[] query, int size, int error);
	public		native boolean IsEmptySendQ();
	public		native String PopFromSendQ();
	public 		native byte[] getBGDLNotify();
	public static native void CallHomeTrans(String jstrCode);
	public		native String GetDownLoadHostName();
	public static native void InAppSetItemProductIDs(String str1,String str2,String str3,String str4);
	public static native void InAppFinished(String orderID, String purchaseToken, String productID);
	public static native void InAppErrored(String orderID);
	public static native void InAppShowItems();
	public static native void InAppErrorToRetryStart(String orderID);

	public static native void CallSetInquiryURLManifestParam(String pass,String phone,String os);
	public		native String GetBuildConfig();
	
	public	native boolean isFileDownloding();
	public	native String getFileDLProgress();
	public	native String GetHostName();
	public static native void ContinueTransactionConfirmOK(String transactionID);
	public static native void ContinueTransactionConfirmCancel(String transactionID);
	public static native void ContinueTransactionConfirmError(String transactionID);
	public		native String GetMobageAppID();

	public		native String GetMinidumpUploadURL();
	
	public    native void    onBattleStart(String jstrText);
	public		native String GetMobageConsumerKey();
	public		native String GetMobageSecretKey();	

	/**
	 * Passes view and context on to the Jni constructor, then records all three in the static
	 * fields above.
	 */
	public GunntamaJni(Activity activity, GLSurfaceView view, Context context) {
		super(view, context);
		m_activity = activity;
		m_view = view;
		m_context = context;
	}

	/**
	 * Static wrapper so code without an instance can fetch the native code for a given type.
	 */
	public static String GetCodeFromNative(int snstype) {
		return GetSNSCode(snstype);
	}

    /**
     * Falls back to 320 when _GetDisplayMetrics returns null; the height and density callbacks
     * below fall back to 480 and 160 the same way.
     */
    public   synchronized int callbackGetDisplayWidthPixels() {
	DisplayMetrics metrics = _GetDisplayMetrics();
	int width = (metrics == null) ? 320 : metrics.widthPixels;
	return width;
    }

    public   synchronized int callbackGetDisplayHeightPixels() {
	DisplayMetrics metrics = _GetDisplayMetrics();
	int height = (metrics == null) ? 480 : metrics.heightPixels;
	return height;
    }

    public   synchronized int callbackGetDisplayDensityDpi() {
	DisplayMetrics metrics = _GetDisplayMetrics();
	int density = (metrics == null) ? 160 : metrics.densityDpi;
	return density;
    }

    /**
     * Width in pixels over density in dots per inch, with the cast forcing float division: 1080 px
     * at 480 dpi gives 2.25, where integer division would give 2. Returns 1.0 when no metrics are
     * available.
     */
    public   synchronized float callbackGetDisplayScale() {
	DisplayMetrics metrics = _GetDisplayMetrics();
	float scale = (metrics == null) ? 1.0f : ((float) metrics.widthPixels / metrics.densityDpi);
	return scale;
    }
    public   synchronized float callbackGetDisplayScaledDensity() {
	DisplayMetrics metrics = _GetDisplayMetrics();
	float scaledDensity = (metrics == null) ? 1.0f : metrics.scaledDensity;
	return scaledDensity;
    }
    
    /**
     * Builds fresh metrics from the activity's default display on each call, so values match the
     * display at call time, and returns null if the activity, window manager or display is
     * missing. A null m_activity passes the cast, but an activity that is not a GunntamaActivity
     * throws ClassCastException.
     */
    public DisplayMetrics _GetDisplayMetrics() {
	GunntamaActivity activity = (GunntamaActivity) m_activity;
	if (activity != null) {
	    WindowManager wm = activity.getWindowManager();

	    if (wm != null) {
		Display d = wm.getDefaultDisplay();
		if (d != null) {
		    DisplayMetrics metrics = new DisplayMetrics();
		    d.getMetrics(metrics);
		    return metrics;
		}
	    }
	}

	return null;
    }

    // Runs the native save data initialization once; the result is remembered in the preferences.
    public   synchronized boolean callbackInitGameData() {
    	// A zero flag means the check has not yet succeeded. When the package name is
    	// com.telvinex.masm, old_dir and new_dir are the same path, so once old_dir exists new_dir
    	// does too, initGameData is skipped and the flag is still set.
    	if (PreferencesHelper.getInt(SAVE_DATA_CHECK) == 0) {
	    	File exdir = Environment.getExternalStorageDirectory();
	    	File old_dir = new File(exdir.getAbsolutePath() + "/Android/data/com.telvinex.masm/files");
	    	
	    	// Returning false here leaves the flag clear, so the check runs again on the next
	    	// call.
	    	if(!old_dir.exists()) {
	    		return false;
	    	}
	    	
	    	File new_dir = new File(exdir.getAbsolutePath() + "/Android/data/"+this.m_context.getPackageName()+"/files");
	    	if(!new_dir.exists()) {
	    		// A false from the native init also leaves the flag clear, so a later call
	    		// retries.
	    		if(!initGameData())
	    			return false;
	    	}
	    	
	    	// Reached only when old_dir exists and either new_dir already existed or initGameData
	    	// succeeded.
	    	PreferencesHelper.setFlag(SAVE_DATA_CHECK);
    	}
    	
    	return true;
    }

    public   synchronized void callbackOpenWebBrowser(String webUrl) {

	// The URL is parsed as given; any failure from startActivity, such as no app handling the URI,
	// is printed and swallowed.
	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));

	GunntamaActivity activity = (GunntamaActivity) m_activity;
	if (activity != null) {
	    try {
		 activity.startActivity(i);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    public  void callbackSNSCoordinationResult(boolean b) {
	}

    public   synchronized void callbackShowBrowser(String url) {
    	
		GunntamaActivity activity = (GunntamaActivity) m_activity;
		// browserShown turns repeated calls into no-ops while the browser is shown, so a second
		// URL is ignored until callbackCloseBrowser clears the flag. The refresh is posted to the
		// main looper because view changes must run on the UI thread.
		if (!activity.browserShown) {
		    activity.browserShown = true;
		    activity.imageUrl = url;
		    Handler hdr = new Handler(Looper.getMainLooper()); 
		    hdr.post(new ActivityRefreshRunnable(this));
		}
	}
    
    public   synchronized void callbackCloseBrowser() {
		GunntamaActivity activity = (GunntamaActivity) m_activity;
		// Mirror of callbackShowBrowser: acts only while the flag is set and posts
		// ActivityUpdateRunnable to the main looper.
		if (activity.browserShown) {
		    activity.browserShown = false;
		    Handler hdr = new Handler(Looper.getMainLooper());
		    hdr.post(new ActivityUpdateRunnable(this));
		}
	}

    public synchronized void callbackDoDownloadFile(String downloadDir) {

		GunntamaActivity activity = (GunntamaActivity) m_activity;
		// Posts only when an activity exists and the native side reports download mode; the
		// runnable goes through the activity's own mainHandler.
		if (activity != null && IsDownloadMode()) {
		    activity.mainHandler.post(new MessageRunnable(this,activity, downloadDir));
		}
	}

    @Override
    public synchronized void callbackCtoJTest(int num) {
    }

    @Override
    public synchronized void callbackShowMyCardActivity(int facetype) {
		GunntamaActivity activity = (GunntamaActivity) m_activity;
		try {
		    // The face type travels as the userid extra in decimal string form, next to fixed
		    // product and server strings; launch failures are printed and ignored.
		    Intent intentMyCard = new Intent(activity, PiwiBillingMainActivity.class);
		    intentMyCard.putExtra("product", "JH");
		    intentMyCard.putExtra("userid", Integer.toString(facetype));
		    intentMyCard.putExtra("facextra","server01");
		    activity.startActivity(intentMyCard);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	public void OpenMobageInquiry() {
		// Mailto intent with an empty body, wrapped in a chooser so the user picks the mail app;
		// failures are printed.
		Intent mailIntent = new Intent();
		mailIntent.setAction(Intent.ACTION_SENDTO);
		Uri uri = Uri.parse("mailto:apps.support@mail.publisher.example");
		mailIntent.setData(uri);
		String text = "";
		mailIntent.putExtra(Intent.EXTRA_TEXT, text);
		
		GunntamaActivity activity = (GunntamaActivity) m_activity;
		if (activity != null) {
		    
		    try {
				activity.startActivity(Intent.createChooser(mailIntent, "select"));
		    } catch (Exception e) {
				e.printStackTrace();
		    }
		}
		return;
	} 

	@Override
	public synchronized void ExecCopy2Clipboard(String text)
	{
		GunntamaActivity activity = (GunntamaActivity) m_activity;
   		// Both clipboard objects are fields of GunntamaActivity, and the version check decides
   		// which one receives the text; the ClipData carries one plain-text item.
   		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				// API 11以上
			ClipData clip = new ClipData(new ClipDescription("text_data", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN}),new ClipData.Item(text));
			activity.clipboardManager.setPrimaryClip(clip);
		}else{
				// 2.x用のコード
			activity.legacyClipboard.setText(text);
		}
		
	}

	@Override
	public synchronized void Mailer4InviteFriendCreateIntent(String invitecode) {
		Intent mailIntent = new Intent();
		mailIntent.setAction(Intent.ACTION_SENDTO);
		// A bare mailto: leaves the recipient empty for the user to fill in; only the subject and
		// body are preset.
		Uri uri = Uri.parse("mailto:");
		mailIntent.setData(uri);
		mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
				"在「軍師之魂」一起遊戲吧！");
		// Each body line ends with a newline, and the invite code is placed on the second line.
		String body = new String();
		body += "新手教學之後輸入這個邀請序號，就能得到物品喔！\n";
		body += "邀請序號："+invitecode+"\n";
		body += "輸入方法：通過「其他」→「邀請朋友」內的指令進行輸入\n";
		body += "\n";
		body += "GameStudio的戰國轉珠合戰！『軍師之魂』\n";
		body += "http://apps.publisher.example/JH/";
		
		mailIntent.putExtra(Intent.EXTRA_TEXT, body);
		GunntamaActivity activity = (GunntamaActivity) m_activity;
		if (activity != null) {
		    try {
				activity.startActivity(Intent.createChooser(mailIntent, "select"));
		    } catch (Exception e) {
				e.printStackTrace();
		    }
		}
	}
	
	public synchronized void OnAuthed()
	{
    		// Delegates to a static method, so it works even while m_activity is null.
    		GunntamaActivity.setGcChecked();
	}

	public synchronized void SNSCoordinationCreateIntent(String api, int Code) {
		GunntamaActivity activity = (GunntamaActivity) m_activity;
		if (activity != null) {
			// Forwards the API name and code to the activity; does nothing without an activity.
			activity.postToSns(api, Code);
		}
	}

	/**
	 * Needs m_activity to be set, since the cast and call run with no null check; the same holds
	 * for StopBGDLService.
	 */
	public synchronized void NotifyBGDLComplete() {
		((GunntamaActivity) m_activity).finishDownload();
	}

	public synchronized void StopBGDLService() {
		((GunntamaActivity) m_activity).setBGDLServiceRunning(false);
	}
	
	public synchronized String GCMGetRegistrationId()
	{
		GunntamaActivity activity = (GunntamaActivity) m_activity;
		// Looks the id up with the application context rather than the activity itself.
		return activity.getRegistrationId(activity.getApplicationContext());
	}

	/**
	 * Both debug readers pass the caller's default straight through to PreferencesHelper.
	 */
	public synchronized boolean GetDebugSettingsLoad_b(String key, boolean defaultValue) {
		return PreferencesHelper.getBoolean(key, defaultValue);
	}

	public synchronized int GetDebugSettingsLoad_i(String key, int defaultValue) {
		return PreferencesHelper.getIntWithDefault(key, defaultValue);
	}
	
	// free space of the external storage in MB
	public synchronized int callbackGetFreeSpace() {
        int MaxNum = 0;
        long freeSize = 0;
		// Reports 0 when external storage is not mounted.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
        	freeSize = Environment.getExternalStorageDirectory().getFreeSpace();
        	// The two integer divisions truncate before the cast: 3,221,225,472 bytes gives 3072,
        	// and anything under 1 MB gives 0.
        	MaxNum = (int)(freeSize / 1024 / 1024);
        }
		return MaxNum;
	}
     
	public synchronized boolean callbackIsDebug() {
		return false;
	}

	public synchronized void callbackManifestInfo4Inquiry(){
		// Sends an empty first value together with the device model and OS release to the native
		// side.
		CallSetInquiryURLManifestParam("",
				Build.MODEL, Build.VERSION.RELEASE
				);
		return;
	}

	public synchronized String callbackGetDeviceOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public synchronized String callbackGetDeviceModel() {
		// Returns Build.PRODUCT, while callbackGetDeviceType returns Build.MODEL.
		return Build.PRODUCT;
	}

     public synchronized String callbackGetDeviceType() {
		return Build.MODEL;
	}

    public synchronized boolean callbackIsFileExists(String filePath) {
		return new File(filePath).exists();
    }

	public void SetPurchaseToPartyTracking(String itemid, int price) {
	  	// Item and price are joined with no separator, so masm001 at 120 logs
	  	// Track.payment:masm001120; both are then forwarded to a_2.a with a fixed NTD currency
	  	// string.
	  	Log.d(Appname, "Track.payment:"+itemid+price);
		a_2.a(itemid, price, "NTD");
	}

	public synchronized GunntamaActivity getActivityInstance() {
		return (GunntamaActivity) m_activity;
	}

	public int getAssetFileSize(String fileName) {
		// Reports 0 for every file name.
		return 0;
	}

	public synchronized void setEnableDeviceSleep(boolean enable) {
		if (m_activity != null) {
			// Posts ScreenFlagSetter to the main looper, because window flags are changed on the
			// UI thread; does nothing before an activity is set.
			new Handler(Looper.getMainLooper()).post(new ScreenFlagSetter(this, enable));
		}
	}
	
	public          void     onBillingCreaning() {
		// Overwrites the pending purchase file with empty values before disposing the helper, and
		// that file reads back as three empty strings.
		SaveInAppForConsume("", "", "");
		billingDestroy();
	}

	public void onBuyButtonClicked(String sku) {


		String payload = "";

		// Needs mHelper from billingCreate, or this throws NullPointerException; the payload is
		// empty and the result goes to the shared static mPurchaseFinishedListener.
		mHelper.launchPurchaseFlow(m_activity, sku, RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}
	 static HashMap<String,String> mapTrackInapp = new HashMap<String,String>();	
	 static final int ReadInAppForConsumeMax = 5;
	 /**
	  * Reset to 0 by every SaveInAppForConsume call.
	  */
	 static int ReadInAppForConsumeNow = 0;

	 // stores the pending purchase as three lines in InAppConsume.txt
	 static boolean SaveInAppForConsume(String orderid, String gprice, String gyen)	
	 {	
	         // No trailing newline: ("A1","120","350") writes A1\n120\n350, which
	         // ReadInAppForConsume reads back as three lines; three empty strings write two bare
	         // newlines, which read back as empty strings.
	         String fileContents = orderid+"\n"+gprice+"\n"+gyen;

			 try {
	    		 // MODE_PRIVATE without append truncates the file, so only the latest pending
	    		 // purchase is kept.
	    		 FileOutputStream fos = m_context.openFileOutput("InAppConsume.txt",Context.MODE_PRIVATE);
	    		 OutputStreamWriter writer = new OutputStreamWriter(fos);
	    		 writer.write(fileContents);
	    		 writer.flush();
	    		 writer.close();
	    	 } catch (FileNotFoundException e) {
					 e.printStackTrace();
				 } catch (IOException e) {
					 e.printStackTrace();
				 }
			 ReadInAppForConsumeNow = 0;
			 return true;
	 }

	 static String[] ReadInAppForConsume()
	 {
		 // Pre-filled with empty strings, so all slots stay empty when the file does not exist and
		 // the trailing ones stay empty when it has fewer than three lines.
		 String[] ret = {"","",""};

		 try {
			 FileInputStream fis = m_context.openFileInput("InAppConsume.txt");
			 BufferedReader reader = new BufferedReader(new InputStreamReader(
					 fis, "UTF-8"));
			 String line;
			 for (int i = 0; (line = reader.readLine()) != null;i++ ){
				 assert( i < ret.length );
				 ret[i] = line;
			 }
		 } catch (FileNotFoundException e) {
			// ファイルがみつからないときは空のまま返す
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
	return ret;
	 }

    /**
     * One static listener serves every purchase flow started by onBuyButtonClicked.
     */
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new PurchaseFinishedListener();
    public static String[] SKU_GUNNTAMA = {"masm001","masm002","masm003","masm004","masm005","masm006","masm007"};

    public static final String Appname = "Gunntama";
    /**
     * Request code handed to launchPurchaseFlow.
     */
    public static final int RC_REQUEST = 10001;
    /**
     * Preference key for the one-time save data check in callbackInitGameData.
     */
    private static final String SAVE_DATA_CHECK = "savechecked";
    
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new ConsumeFinishedListener();
    
    public static IabHelper mHelper;
	public void billingCreate(String googleplay_publickey)
	{
		// Disposes any earlier helper first so only one IabHelper is live; setup then reports
		// asynchronously to a SetupFinishedListener that holds this instance.
		billingDestroy();

		mHelper = new IabHelper(m_context, googleplay_publickey);
		mHelper.enableDebugLogging(true);

		mHelper.startSetup(new SetupFinishedListener(this));

		return;
	}

	public static void billingDestroy()
	{
		// Nulling the field makes repeat calls no-ops.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}	
	// the developer payload is not checked
	static boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return true;
	}
	static void complain(String message) {
	}
	static void alert(String message) {
		// The OK button has no listener, so pressing it only dismisses the dialog.
		AlertDialog.Builder bld = new AlertDialog.Builder(m_context);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
	static void setWaitScreen(boolean set)
	{
		
	}
	    
}
