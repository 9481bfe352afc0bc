package piwi.tw.inappbilling.util;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * @class PiwiInAppBillingMainActivity
 * Activity that moves its task to the back instead of closing when Back is pressed.
 */
public class PiwiInAppBillingMainActivity extends Activity {
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background, so this activity is not finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        // This is KEYCODE_BACK event
			moveTaskToBack(true);
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}

}
