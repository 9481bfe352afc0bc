package host;

import jp.co.obnonix.ktgl.Http;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine's side of jp.co.obnonix.ktgl.Http: each answer handed to
 * respondHttp is recorded with ShadowGunntamaJni's calls, with the thread it came on.
 */
@Implements(Http.class)
public class ShadowHttp {
	@Implementation
	protected void respondHttp(int handler, int status, byte[] data, boolean error) {
		ShadowGunntamaJni.record("respondHttp", handler, status, data, error, Thread.currentThread().getName());
	}
}
