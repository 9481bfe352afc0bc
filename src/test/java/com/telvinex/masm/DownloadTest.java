/*
 * Drives the game activity's file downloads through its JNI callbacks and checks what goes back to
 * the engine through the calls recorded by ShadowGunntamaJni. A finished download is reported as
 * NotifyDownloadResult(status,size): 0 with the byte count on success, 1 with 0 on failure. In the
 * foreground the transfer runs in activity.fileLoader; once the activity is paused mid-download,
 * the same request is served with BGDownloadService running. Each test waits on the recorded
 * calls, not on the task, because results arrive asynchronously.
 */
package com.telvinex.masm;

import static com.telvinex.masm.GameTestSupport.called;
import static com.telvinex.masm.GameTestSupport.launch;
import static com.telvinex.masm.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import host.ShadowGunntamaJni;
import host.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Resolves a name in the parent of the minidump directory, the folder where the gacha
	 * directory and the downloaded files are expected.
	 */
	private static File dataFile(String name) {
		return new File(GunntamaActivity.minidumpDirectory().getParent(), name);
	}

	@Test
	public void foregroundDownloadFetchesTheFileAndReportsItsSize() throws Exception {
		GunntamaActivity activity = launch();
		assertTrue(dataFile("gacha").isDirectory());
		StandInServer.files.put("fg.bin", "0123456789".getBytes(StandardCharsets.UTF_8));
		ShadowGunntamaJni.downloadMode = true;

		// downloadMode must be set first; without it the call does nothing, as
		// downloadOutsideDownloadModeIsIgnored shows.
		activity.getJni().callbackDoDownloadFile("fg.bin");
		waitUntil(() -> !ShadowGunntamaJni.callsOf("NotifyDownloadResult").isEmpty());

		// Size 10 is the byte length of 0123456789, so the reported size is what was written.
		assertEquals("NotifyDownloadResult(0,10)", ShadowGunntamaJni.callsOf("NotifyDownloadResult").get(0));
		assertTrue(called("NotifyDownloadProgress(10)"));
		assertEquals("0123456789", new String(Files.readAllBytes(dataFile("fg.bin").toPath()), StandardCharsets.UTF_8));
		// The request puts the name under /masm/download/data/1/a/ and adds a stamp query
		// parameter whose value is not checked.
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("GET /masm/download/data/1/a/fg.bin?stamp=")));
	}

	@Test
	public void missingFileOrCancelledTaskReportsFailure() {
		GunntamaActivity activity = launch();
		ShadowGunntamaJni.downloadMode = true;
		activity.getJni().callbackDoDownloadFile("absent.bin");
		waitUntil(() -> !ShadowGunntamaJni.callsOf("NotifyDownloadResult").isEmpty());
		// absent.bin is never registered on the server, so failure code 1 with size 0 is expected.
		assertEquals("NotifyDownloadResult(1,0)", ShadowGunntamaJni.callsOf("NotifyDownloadResult").get(0));

		// Clearing the record lets the next wait see only the cancelled task's report.
		ShadowGunntamaJni.calls.clear();
		StandInServer.files.put("late.bin", new byte[3]);
		activity.downloadFile("late.bin");
		// cancel(false) does not interrupt a running transfer, yet the task must still report 1,0
		// even though late.bin exists.
		activity.fileLoader.cancel(false);
		waitUntil(() -> !ShadowGunntamaJni.callsOf("NotifyDownloadResult").isEmpty());
		assertEquals("NotifyDownloadResult(1,0)", ShadowGunntamaJni.callsOf("NotifyDownloadResult").get(0));
	}

	@Test
	public void downloadOutsideDownloadModeIsIgnored() {
		GunntamaActivity activity = launch();
		activity.getJni().callbackDoDownloadFile("fg.bin");
		// Outside download mode no loader is created at all.
		assertNull(activity.fileLoader);
	}

	@Test
	public void backgroundServicePollsTheEngineUntilComplete() {
		GunntamaActivity activity = launch();
		// Set before the pause so the engine reads as downloading when the service begins polling.
		ShadowGunntamaJni.dlManagerStatus = DownloadStatus.STATUS_DOWNLOAD.ordinal();

		BGDownloadService service = GameTestSupport.pauseMidDownload(activity);
		// onStartCommand is called by hand with a null intent; the service must then poll
		// BackGroundUpdate, stay bound and run in the foreground with a notification.
		service.onStartCommand(null, 0, 1);
		waitUntil(() -> called("BackGroundUpdate()"));
		assertTrue(activity.isServiceBound());
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertFalse(service.downloadTask.isCancelled());

		// Switching the status to complete has to end the polling task and show the completion
		// toast.
		ShadowGunntamaJni.dlManagerStatus = DownloadStatus.STATUS_COMPLETE.ordinal();
		waitUntil(() -> service.downloadTask.getStatus() == AsyncTask.Status.FINISHED);
		waitUntil(() -> "軍師之魂的下載完成".equals(ShadowToast.getTextOfLatestToast()));

		// Resuming the activity unbinds the service and drops the activity's reference to it.
		GameTestSupport.controller.resume();
		assertFalse(activity.isServiceBound());
		assertNull(activity.getDownloadService());
	}

	@Test
	public void fileAskedForWhilePausedDownloadsThroughTheServiceAndCompletionUnbinds() throws Exception {
		GunntamaActivity activity = launch();
		ShadowGunntamaJni.downloadMode = true;
		BGDownloadService service = GameTestSupport.pauseMidDownload(activity);
		StandInServer.files.put("bg.bin", "abcdef".getBytes(StandardCharsets.UTF_8));
		// as on a fresh install: the app's folder and its parents do not exist yet
		try (Stream<Path> paths = Files.walk(dataFile("").getParentFile().toPath())) {
			// Reverse path order deletes children before their parents, since File.delete removes
			// only empty directories.
			paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}

		activity.getJni().callbackDoDownloadFile("bg.bin");
		waitUntil(() -> !ShadowGunntamaJni.callsOf("NotifyDownloadResult").isEmpty());
		// Reading bg.bin afterwards shows the download recreated the deleted folders; 6 is the
		// length of abcdef.
		assertEquals("NotifyDownloadResult(0,6)", ShadowGunntamaJni.callsOf("NotifyDownloadResult").get(0));
		assertNull(activity.fileLoader);
		assertEquals("abcdef", new String(Files.readAllBytes(dataFile("bg.bin").toPath()), StandardCharsets.UTF_8));
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service's progress notification is posted under the id R.layout.main and must end
		// with " 完成" once the file is done.
		CharSequence text = shadowOf(manager).getNotification(R.layout.main).extras.getCharSequence(Notification.EXTRA_TEXT);
		assertTrue(text.toString(), text.toString().endsWith(" 完成"));

		// StopBGDLService turns throttling off, and NotifyBGDLComplete then cancels the polling
		// task and unbinds the service.
		activity.getJni().StopBGDLService();
		assertFalse(activity.shouldThrottleDownload());
		activity.getJni().NotifyBGDLComplete();
		assertTrue(service.downloadTask.isCancelled());
		assertFalse(activity.isServiceBound());
	}

	@Test
	public void backgroundDownloadThatCannotBeWrittenReportsFailure() throws Exception {
		GunntamaActivity activity = launch();
		ShadowGunntamaJni.downloadMode = true;
		GameTestSupport.pauseMidDownload(activity);
		StandInServer.files.put("full.bin", "abcdef".getBytes(StandardCharsets.UTF_8));
		// a full disk
		Files.createSymbolicLink(dataFile("full.bin").toPath(), Paths.get("/dev/full"));

		// On Linux, /dev/full accepts opens but fails every write for lack of space, so the
		// symlink forces a write error once data arrives.
		activity.getJni().callbackDoDownloadFile("full.bin");
		waitUntil(() -> !ShadowGunntamaJni.callsOf("NotifyDownloadResult").isEmpty());
		assertEquals("NotifyDownloadResult(1,0)", ShadowGunntamaJni.callsOf("NotifyDownloadResult").get(0));
		// Ends the background session that pauseMidDownload started.
		activity.getJni().NotifyBGDLComplete();
	}
}
