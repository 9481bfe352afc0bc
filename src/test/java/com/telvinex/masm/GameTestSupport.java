package com.telvinex.masm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import host.ShadowGunntamaJni;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Starts the game as its launcher does and waits for work done on other threads. */
final class GameTestSupport {
	static GunntamaActivity launch() {
		ShadowGunntamaJni.reset();
		GunntamaActivity.inBattle = false;
		return Robolectric.buildActivity(GunntamaActivity.class).setup().get();
	}

	/** Lets the main looper run until the condition holds, for at most ten seconds. */
	static void waitUntil(BooleanSupplier condition) {
		// counted in sleeps: the sandbox's clock stands still while the looper is paused
		for (int waited = 0; !condition.getAsBoolean(); waited++) {
			if (waited > 1000) {
				fail("timed out; engine calls: " + ShadowGunntamaJni.calls);
			}
			shadowOf(Looper.getMainLooper()).idle();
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
