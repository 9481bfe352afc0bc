/*
 * Builds GunntamaActivity under Robolectric and checks what the engine and the screen see at
 * launch, on a destroy made to look like a rotation, and when the engine fails to start. These
 * tests build the activity directly, not through GameTestSupport.launch, so resetEngine clears the
 * recorded engine calls before each one.
 */
package com.telvinex.masm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import host.ShadowGunntamaJni;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void resetEngine() {
		ShadowGunntamaJni.reset();
	}

	@Test
	public void launchShowsGameSurfaceWithEditFieldsHidden() {
		GunntamaActivity activity = Robolectric.buildActivity(GunntamaActivity.class).setup().get();

		assertTrue(activity.surfaceView.isShown());
		assertFalse(ShadowGunntamaJni.callsOf("initSystem").isEmpty());
		// Both edit fields are laid out at launch but left invisible.
		assertEquals(View.INVISIBLE, activity.editFields[0].getVisibility());
		assertEquals(View.INVISIBLE, activity.editFields[1].getVisibility());
	}

	@Test
	public void rotatedGameKeepsItsEngineAndStopsPollingOnceDestroyed() throws Exception {
		ActivityController<GunntamaActivity> controller = Robolectric.buildActivity(GunntamaActivity.class).setup();
		GunntamaActivity activity = controller.get();
		// Pause and stop come first so that destroy follows the normal lifecycle order.
		controller.pause().stop();
		// as the system does on a rotation: it marks the changing configuration, and checks that
		// super.onDestroy ran
		ReflectionHelpers.setField(Activity.class, activity, "mConfigChangeFlags", ActivityInfo.CONFIG_ORIENTATION);
		ReflectionHelpers.setField(Activity.class, activity, "mCalled", false);
		controller.destroy();
		// mCalled set back to true shows that onDestroy chained to super.
		assertTrue((Boolean) ReflectionHelpers.getField(activity, "mCalled"));
		// A destroy for a configuration change must not tell the engine to finish.
		assertTrue(ShadowGunntamaJni.callsOf("finish").isEmpty());

		Handler updates = ReflectionHelpers.getField(activity, "activityUpdateHandler");
		// The sleeps and the idle let any delayed update come due; once the activity is destroyed,
		// the handler must hold no further message.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(600);
		assertFalse(updates.hasMessages(0));
	}

	@Test
	public void gameWhoseEngineFailedToStartCanBePausedAndResumed() {
		// With initSystem failing, no renderer is made, yet pausing and resuming must still work
		// and leave the surface shown.
		ShadowGunntamaJni.initSystemSucceeds = false;
		ActivityController<GunntamaActivity> controller = Robolectric.buildActivity(GunntamaActivity.class).setup();
		assertNull(controller.get().surfaceView.renderer);
		controller.pause().resume();
		assertTrue(controller.get().surfaceView.isShown());
	}
}
