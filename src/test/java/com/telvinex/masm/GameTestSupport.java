package com.telvinex.masm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import host.ShadowGunntamaJni;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as its launcher does and waits for work done on other threads. */
public final class GameTestSupport {
	/**
	 * Set by each launch; tests reach the most recently launched game through it.
	 */
	static ActivityController<GunntamaActivity> controller;

	static GunntamaActivity launch() {
		// Calls recorded by an earlier test would otherwise satisfy this test's checks.
		ShadowGunntamaJni.reset();
		// a fresh process: the game's static state starts over
		GunntamaActivity.inBattle = false;
		GunntamaActivity.progressDialog = null;
		// setup() runs create, start and resume, as a launcher start does.
		controller = Robolectric.buildActivity(GunntamaActivity.class).setup();
		return controller.get();
	}

	/** Pauses the game mid-download, so it binds the download service, which the system hands over at once. */
	static BGDownloadService pauseMidDownload(GunntamaActivity activity) {
		BGDownloadService service = Robolectric.buildService(BGDownloadService.class).create().get();
		// Binds resolve to this service's binder, so the game's connection receives it without a
		// started service.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, BGDownloadService.class), service.onBind(null));
		// The game binds the service on pause only while a download is running.
		ShadowGunntamaJni.fileDownloading = true;
		controller.pause();
		// The connection arrives through posted callbacks, so the looper has to run first.
		waitUntil(() -> activity.getDownloadService() != null);
		return service;
	}

	/** Lets the main looper run until the condition holds, for at most ten seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		// counted in sleeps: the sandbox's clock stands still while the looper is paused
		for (int waited = 0; !condition.getAsBoolean(); waited++) {
			// About ten seconds: 1001 rounds of at least 10 ms each.
			if (waited > 1000) {
				fail("timed out; engine calls: " + ShadowGunntamaJni.calls);
			}
			// The looper's clock is advanced by hand so delayed messages come due; the real sleep
			// gives other threads time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static boolean called(String call) {
		return ShadowGunntamaJni.calls.contains(call);
	}
}
