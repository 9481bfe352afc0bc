package host;

import android.content.res.AssetManager;

import com.telvinex.masm.GunntamaJni;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game engine libGunntama: a Robolectric shadow of GunntamaJni's native
 * methods. The engine's state is held in plain fields that a test or a run sets as the engine
 * would; every call the Java side makes into the engine is recorded, in order, in calls.
 */
@Implements(GunntamaJni.class)
public class ShadowGunntamaJni {
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	public static volatile String host;
	public static volatile String greeTarget;
	public static volatile int lastVersion;
	public static volatile boolean editMode, ageAuthMode, editEnd, movieMode, movieEnd;
	public static volatile boolean downloadMode, fileDownloading, initSystemSucceeds;
	public static volatile int textFieldMode, editFontSize, dlManagerStatus;
	public static volatile String movieFileName;
	/** left, top, width, height, padding right, padding bottom of each edit field */
	public static final int[][] editRect = new int[2][6];
	public static final int[] movieRect = new int[6];
	public static final int[] webRect = new int[6];
	public static final Queue<String> sendQueue = new ConcurrentLinkedQueue<String>();
	public static volatile byte[] snsDefaultStatus;
	public static final String[] snsCodes = new String[2];
	public static volatile byte[] bgdlNotify;
	public static volatile String fileDLProgress;

	/** Each reset starts a new engine; bridges made before it no longer see its modes. */
	private static volatile int generation;
	private final int bornIn = generation;

	static {
		reset();
	}

	private boolean live(boolean mode) {
		return bornIn == generation && mode;
	}

	/** The engine's state at start, with the stand-in server as the game's host. */
	public static void reset() {
		generation++;
		calls.clear();
		sendQueue.clear();
		host = "127.0.0.1:" + StandInServer.port();
		greeTarget = "masm";
		lastVersion = 1;
		editMode = ageAuthMode = editEnd = movieMode = movieEnd = false;
		downloadMode = fileDownloading = false;
		initSystemSucceeds = true;
		textFieldMode = 1;
		editFontSize = 14;
		dlManagerStatus = 0;
		movieFileName = "opening.mp4";
		editRect[0] = new int[] {40, 200, 400, 60, 0, 0};
		editRect[1] = new int[] {40, 300, 400, 60, 0, 0};
		Arrays.fill(movieRect, 0);
		Arrays.fill(webRect, 0);
		snsDefaultStatus = "軍師之魂".getBytes(Charset.forName("big5"));
		snsCodes[0] = "consumer-secret";
		snsCodes[1] = "consumer-key";
		bgdlNotify = "下載完成".getBytes(Charset.forName("big5"));
		fileDLProgress = "0%";
	}

	/** The calls recorded under this name, each as "name(arg,arg,...)"; or those starting "name(args". */
	public static List<String> callsOf(String name) {
		String start = name.contains("(") ? name : name + "(";
		List<String> found = new ArrayList<String>();
		for (String call : calls) {
			if (call.startsWith(start)) {
				found.add(call);
			}
		}
		return found;
	}

	static void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i] instanceof byte[] ? new String((byte[]) args[i], StandardCharsets.UTF_8) : args[i];
			call.append(i == 0 ? "" : ",").append(arg);
		}
		calls.add(call.append(')').toString());
	}

	@Implementation protected boolean TestCallBack(int i) { record("TestCallBack", i); return true; }
	@Implementation protected void BackGroundUpdate() { record("BackGroundUpdate"); }
	@Implementation protected boolean initSystem(AssetManager assetManager, String saveFileDir, String rezFileTextPath) { record("initSystem", saveFileDir, rezFileTextPath); return initSystemSucceeds; }
	@Implementation protected boolean initGraphics() { record("initGraphics"); return true; }
	@Implementation protected boolean initGameData() { record("initGameData"); return true; }
	@Implementation protected boolean isGraphicsValid() { return true; }
	@Implementation protected void changeSurface(int width, int height, float density) { record("changeSurface", width, height, density); }
	@Implementation protected void update() { record("update"); }
	@Implementation protected void render() { record("render"); }
	@Implementation protected void pause() { record("pause"); }
	@Implementation protected void resume(boolean isPlayVideo) { record("resume", isPlayVideo); }
	@Implementation protected void finish() { record("finish"); }
	@Implementation protected void windowFocusChanged(boolean hasFocus) { record("windowFocusChanged", hasFocus); }
	@Implementation protected void touchEvent(int event, int x, int y) { record("touchEvent", event, x, y); }
	@Implementation protected void NotifyDownloadResult(int result, int dlogNo) { record("NotifyDownloadResult", result, dlogNo); }
	@Implementation protected void NotifyDownloadProgress(int percent) { record("NotifyDownloadProgress", percent); }
	@Implementation protected boolean IsMovieMode() { return live(movieMode); }
	@Implementation protected int GetMovieLeft() { return movieRect[0]; }
	@Implementation protected int GetMovieTop() { return movieRect[1]; }
	@Implementation protected int GetMovieWidth() { return movieRect[2]; }
	@Implementation protected int GetMovieHeight() { return movieRect[3]; }
	@Implementation protected int GetMoviePaddingRight() { return movieRect[4]; }
	@Implementation protected int GetMoviePaddingBottom() { return movieRect[5]; }
	@Implementation protected String GetMovieFileName() { return movieFileName; }
	@Implementation protected boolean IsMovieEnd() { return live(movieEnd); }
	@Implementation protected void ResetMovieMode() { record("ResetMovieMode"); movieMode = movieEnd = false; }
	@Implementation protected void ResetEditMode() { record("ResetEditMode"); editMode = ageAuthMode = editEnd = false; }
	@Implementation protected void CallbackGetVerifierCode(String result, int statuscode) { record("CallbackGetVerifierCode", result, statuscode); }
	@Implementation protected String GetCheckViaMyGCURL() { return "http://" + host + "/mygc"; }
	@Implementation protected int GetEditFontSize() { return editFontSize; }
	@Implementation protected void SetGreeTarget(int target) { record("SetGreeTarget", target); }
	@Implementation protected String GetGreeTarget() { return greeTarget; }
	@Implementation protected void SetTextJstring(String str, int list, int dogNo) { record("SetTextJstring", str, list, dogNo); }
	@Implementation protected void SetText(byte[] b) { record("SetText", b); }
	@Implementation protected void SetText2(byte[] b) { record("SetText2", b); }
	@Implementation protected void SetText2Jstring(String str) { record("SetText2Jstring", str); }
	@Implementation protected boolean IsEditEnd() { return live(editEnd); }
	@Implementation protected boolean IsEditMode() { return live(editMode); }
	@Implementation protected boolean IsEditModeInAppAgeAuth() { return live(ageAuthMode); }
	@Implementation protected int GetTextFieldMode() { return textFieldMode; }
	@Implementation protected int GetEditLeft(int part) { return editRect[part][0]; }
	@Implementation protected int GetEditTop(int part) { return editRect[part][1]; }
	@Implementation protected int GetEditWidth(int part) { return editRect[part][2]; }
	@Implementation protected int GetEditHeight(int part) { return editRect[part][3]; }
	@Implementation protected int GetEditPaddingRight(int part) { return editRect[part][4]; }
	@Implementation protected int GetEditPaddingBottom(int part) { return editRect[part][5]; }
	@Implementation protected int GetWebLeft() { return webRect[0]; }
	@Implementation protected int GetWebTop() { return webRect[1]; }
	@Implementation protected int GetWebWidth() { return webRect[2]; }
	@Implementation protected int GetWebHeight() { return webRect[3]; }
	@Implementation protected int GetWebPaddingRight() { return webRect[4]; }
	@Implementation protected int GetWebPaddingBottom() { return webRect[5]; }
	@Implementation protected void UpdateItemInfo() { record("UpdateItemInfo"); }
	@Implementation protected int GetRecoverItemPrice() { return 0; }
	@Implementation protected int GetClientVersion() { return lastVersion; }
	@Implementation protected int GetLastVersion() { return lastVersion; }
	@Implementation protected static String GetSNSCode(int snstype) { return snsCodes[snstype]; }
	@Implementation protected static void GetBalanceResult(int balance) { record("GetBalanceResult", balance); }
	@Implementation protected boolean IsDownloadMode() { return live(downloadMode); }
	@Implementation protected int GetDLManagerStatus() { return dlManagerStatus; }
	@Implementation protected void SNSPostExecuteResult(int result) { record("SNSPostExecuteResult", result); }
	@Implementation protected byte[] GetSNSDefaultStatus() { return snsDefaultStatus; }
	@Implementation protected String GetSNSDefaultSentense() { return new String(snsDefaultStatus, Charset.forName("big5")); }
	@Implementation protected void PushToRecvQ(byte[] query) { record("PushToRecvQ", query); }
	@Implementation protected void PushToSendQ(int key, byte[] query, int size) { record("PushToSendQ", key, query, size); sendQueue.add(new String(query, 0, size, StandardCharsets.UTF_8)); }
	@Implementation protected void PushToSendQAndRecvError(int key, byte[] query, int size, int error) { record("PushToSendQAndRecvError", key, query, size, error); }
	@Implementation protected boolean IsEmptySendQ() { return sendQueue.isEmpty(); }
	@Implementation protected String PopFromSendQ() { return sendQueue.poll(); }
	@Implementation protected byte[] getBGDLNotify() { return bgdlNotify; }
	@Implementation protected static void CallHomeTrans(String code) { record("CallHomeTrans", code); }
	@Implementation protected String GetDownLoadHostName() { return host; }
	@Implementation protected static void InAppSetItemProductIDs(String sku, String price, String name, String description) { record("InAppSetItemProductIDs", sku, price, name, description); }
	@Implementation protected static void InAppFinished(String orderID, String purchaseToken, String productID) { record("InAppFinished", orderID, purchaseToken, productID); }
	@Implementation protected static void InAppErrored(String orderID) { record("InAppErrored", orderID); }
	@Implementation protected static void InAppShowItems() { record("InAppShowItems"); }
	@Implementation protected static void InAppErrorToRetryStart(String orderID) { record("InAppErrorToRetryStart", orderID); }
	@Implementation protected static void CallSetInquiryURLManifestParam(String pass, String phone, String os) { record("CallSetInquiryURLManifestParam", pass, phone, os); }
	@Implementation protected String GetBuildConfig() { return "release"; }
	@Implementation protected boolean isFileDownloding() { return live(fileDownloading); }
	@Implementation protected String getFileDLProgress() { return fileDLProgress; }
	@Implementation protected String GetHostName() { return host; }
	@Implementation protected static void ContinueTransactionConfirmOK(String id) { record("ContinueTransactionConfirmOK", id); }
	@Implementation protected static void ContinueTransactionConfirmCancel(String id) { record("ContinueTransactionConfirmCancel", id); }
	@Implementation protected static void ContinueTransactionConfirmError(String id) { record("ContinueTransactionConfirmError", id); }
	@Implementation protected String GetMobageAppID() { return ""; }
	@Implementation protected String GetMinidumpUploadURL() { return "http://" + host + "/minidump"; }
	@Implementation protected void onBattleStart(String text) { record("onBattleStart", text); }
	@Implementation protected String GetMobageConsumerKey() { return ""; }
	@Implementation protected String GetMobageSecretKey() { return ""; }
}
