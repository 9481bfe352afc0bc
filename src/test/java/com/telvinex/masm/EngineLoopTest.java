/*
 * Drives the GL renderer's frame loop and input forwarding and checks what reaches the engine.
 * Each onDrawFrame runs update and render and takes one URL from the engine's send queue; tests
 * keep calling it inside waitUntil because the request is sent and answered asynchronously.
 * Answers are routed by outcome: a body goes to PushToRecvQ, another HTTP status to
 * PushToSendQAndRecvError and a connection failure back to PushToSendQ.
 */
package com.telvinex.masm;

import static com.telvinex.masm.GameTestSupport.called;
import static com.telvinex.masm.GameTestSupport.launch;
import static com.telvinex.masm.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import host.ShadowGunntamaJni;
import host.StandInServer;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EngineLoopTest {

	@Test
	public void queuedRequestIsPostedAndItsAnswerGoesToTheEngine() {
		GunntamaActivity activity = launch();
		GlRenderer renderer = activity.surfaceView.renderer;
		ShadowGunntamaJni.sendQueue.add(StandInServer.url("/api/game?cmd=12&name=a"));
		// The query is posted as the body to /api/game; 軍師 reaches PushToRecvQ percent-encoded as
		// UTF-8.
		ShadowGunntamaJni.sendQueue.add(StandInServer.url("/api/game?cmd=13&name=軍師"));

		renderer.onDrawFrame(null);
		assertTrue(called("update()") && called("render()"));
		// The first frame takes only the first entry, so requests go out one at a time.
		assertEquals("one request at a time", 1, ShadowGunntamaJni.sendQueue.size());
		waitUntil(() -> { renderer.onDrawFrame(null); return called("PushToRecvQ(cmd=13&name=%E8%BB%8D%E5%B8%AB)"); });

		assertEquals("PushToRecvQ(cmd=12&name=a)", ShadowGunntamaJni.callsOf("PushToRecvQ").get(0));
		assertTrue(StandInServer.requests.contains("POST /api/game\ncmd=12&name=a"));
	}

	@Test
	public void otherStatusIsReportedWithItsCode() {
		GunntamaActivity activity = launch();
		String url = StandInServer.url("/nothing?cmd=7&x=1");
		ShadowGunntamaJni.sendQueue.add(url);

		waitUntil(() -> { activity.surfaceView.renderer.onDrawFrame(null); return !ShadowGunntamaJni.callsOf("PushToSendQAndRecvError").isEmpty(); });

		// The report holds the cmd value 7 taken from the query, the full URL and its length, and
		// the status 404.
		assertEquals("PushToSendQAndRecvError(7," + url + "," + url.length() + ",404)", ShadowGunntamaJni.callsOf("PushToSendQAndRecvError").get(0));
		assertTrue(ShadowGunntamaJni.callsOf("PushToRecvQ").isEmpty());
	}

	@Test
	public void networkErrorPutsTheRequestBackOnTheSendQueue() throws Exception {
		GunntamaActivity activity = launch();
		// Binding port 0 picks a free port and closing it leaves nothing listening, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		String url = "http://127.0.0.1:" + closed.getLocalPort() + "/api?cmd=5&x=1";
		closed.close();
		ShadowGunntamaJni.sendQueue.add(url);

		waitUntil(() -> { activity.surfaceView.renderer.onDrawFrame(null); return !ShadowGunntamaJni.callsOf("PushToSendQ").isEmpty(); });

		assertEquals("PushToSendQ(5," + url + "," + url.length() + ")", ShadowGunntamaJni.callsOf("PushToSendQ").get(0));
		// The failed URL must be back in the send queue for another try.
		assertEquals(url, ShadowGunntamaJni.sendQueue.peek());
	}

	@Test
	public void touchPauseAndFocusReachTheEngineOnTheGlThread() {
		GunntamaActivity activity = launch();
		long now = SystemClock.uptimeMillis();
		// The down event at x 10.5 arrives as 11, so coordinates are rounded; the cancel is not
		// forwarded, which leaves exactly one touchEvent.
		activity.surfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10.5f, 20f, 0));
		activity.surfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1f, 1f, 0));
		activity.surfaceView.onPause();
		activity.surfaceView.onWindowFocusChanged(true);

		// Waiting for pause() shows the events queued before it have run on the GL thread.
		waitUntil(() -> called("pause()"));
		assertTrue(called("touchEvent(0,11,20)"));
		assertEquals(1, ShadowGunntamaJni.callsOf("touchEvent").size());
		assertTrue(called("windowFocusChanged(true)"));
	}

	@Test
	public void backKeyAsksAndYesLeavesTheBattleWithAWarning() {
		GunntamaActivity activity = launch();
		// Back opens a confirm dialog, and the activity keeps running until Yes is pressed.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.finish_dialog_msg), shadowOf(dialog).getMessage().toString());
		assertFalse(activity.isFinishing());

		// With inBattle set, Yes shows the leave-battle warning, finishes the activity and kills
		// the process.
		GunntamaActivity.inBattle = true;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.finish_dialog_leave_battle_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
