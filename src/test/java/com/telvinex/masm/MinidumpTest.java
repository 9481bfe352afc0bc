/*
 * Checks the crash-dump prompt shown at launch. answer writes a dump into the minidump directory,
 * launches the game and plays the user's choice in MinidumpSendActivity. The game holds back its
 * surface until that dialog's result comes back, so answer passes the result to the game and
 * confirms the surface then exists. Sending uploads the dumps and deletes them, declining deletes
 * them without a request, and a failed upload keeps them.
 */
package com.telvinex.masm;

import static com.telvinex.masm.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import host.ShadowGunntamaJni;
import host.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MinidumpTest {
	private GunntamaActivity game;
	private File dump;

	/** A crash left a dump: the game asks about it before setting up its screen, and the user answers. */
	private void answer(int button, String uploadHost) throws Exception {
		dump = new File(GunntamaActivity.minidumpDirectory(), "crash1.dmp");
		dump.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(dump);
		// The file holds only the header bytes MDMP, which the upload test looks for in the
		// request body.
		out.write("MDMP".getBytes("UTF-8"));
		out.close();
		game = GameTestSupport.launch();
		assertNull(game.surfaceView);
		if (uploadHost != null) {
			// The host is set after launch and before the dialog acts on the answer.
			ShadowGunntamaJni.host = uploadHost;
		}
		Intent ask = shadowOf(game).getNextStartedActivityForResult().intent;
		ActivityController<MinidumpSendActivity> dialog = Robolectric.buildActivity(MinidumpSendActivity.class, ask).setup();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog finishes only after its work is done, which can take several looper turns.
		waitUntil(() -> dialog.get().isFinishing());
		dialog.destroy();
		shadowOf(game).receiveResult(ask, shadowOf(dialog.get()).getResultCode(), null);
		assertNotNull(game.surfaceView);
	}

	@Test
	public void sendUploadsTheDumpsThenDeletesThem() throws Exception {
		answer(DialogInterface.BUTTON_POSITIVE, null);
		assertFalse(dump.exists());
		// The multipart body names the part upfile0 with the dump's file name and carries its
		// bytes and the package name.
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("POST /minidump")
				&& r.contains("name=\"upfile0\"; filename=\"crash1.dmp\"") && r.contains("MDMP") && r.contains("com.telvinex.masm")));
	}

	@Test
	public void dontSendDeletesTheDumps() throws Exception {
		int before = StandInServer.requests.size();
		answer(DialogInterface.BUTTON_NEGATIVE, null);
		assertFalse(dump.exists());
		// The request count is unchanged, so declining sends nothing.
		assertEquals(before, StandInServer.requests.size());

		// the game set up after the dialog still takes its download to the background when paused
		BGDownloadService service = GameTestSupport.pauseMidDownload(game);
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		game.getJni().NotifyBGDLComplete();
	}

	@Test
	public void failedUploadKeepsTheDumps() throws Exception {
		// A port that is taken and then closed refuses connections, so the upload fails.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		answer(DialogInterface.BUTTON_POSITIVE, "127.0.0.1:" + port);
		assertTrue(dump.exists());
	}
}
