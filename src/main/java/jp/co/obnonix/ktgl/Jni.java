package jp.co.obnonix.ktgl;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Base of the game's bridge class; the native engine calls these methods on it.
 */
public abstract class Jni {

	/**
	 * Both arguments are ignored here; subclasses get nothing stored by this base class.
	 */
	public Jni(GLSurfaceView view, Context context) {
	}

	/**
	 * The native engine calls these methods, so their names and parameter types must stay as they
	 * are.
	 */
	public abstract void callbackCtoJTest(int num);

	public abstract void callbackShowMyCardActivity(int facetype);

	public abstract void ExecCopy2Clipboard(String text);

	public abstract void Mailer4InviteFriendCreateIntent(String invitecode);
}
