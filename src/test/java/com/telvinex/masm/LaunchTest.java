package com.telvinex.masm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import host.ShadowGunntamaJni;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals(View.INVISIBLE, activity.editFields[0].getVisibility());
		assertEquals(View.INVISIBLE, activity.editFields[1].getVisibility());
	}
}
