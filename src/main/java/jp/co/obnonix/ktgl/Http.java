/*
 * Runs HTTP GET and multipart POST requests on background threads and hands each result to the
 * native respondHttp, queued onto the GLSurfaceView's thread through queueEvent. Callers pass an
 * integer handler that comes back with the status code, body bytes and an error flag, so native
 * code can match replies to requests. Both query methods return true once the thread is started.
 * Before that, POST validates and encodes its form data on the caller's thread; on bad input it
 * calls respondHttp directly and returns false.
 */
package jp.co.obnonix.ktgl;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.EntityEnclosingRequestWrapper;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class Http {

	/**
	 * The view is used only to post callbacks back through queueEvent.
	 */
	public Http(GLSurfaceView view)
	{
		view_ = view;
	}
	
	/**
	 * Returns before the request completes, and the outcome arrives later through respondHttp. The
	 * timeouts are passed to HttpConnectionParams as given.
	 */
	public boolean queryHttpGet(final int handler, final String url, final int connectionTimeout, final int dataTimeout) {
		final GLSurfaceView view = view_;

		new Thread(new Runnable() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpParams params = client.getParams();
				HttpConnectionParams.setConnectionTimeout(params,
						connectionTimeout);
				HttpConnectionParams.setSoTimeout(params, dataTimeout);
				HttpResponse response = null;
				boolean errorFlag = false;
				try {
					response = client.execute(new HttpGet(url));
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("queryHttpGet", String.valueOf(e.getMessage()));
					errorFlag = true;
				}
				final boolean errorFinal = errorFlag;
				// A failed connection reports status 0 with an empty body and error true.
				if (errorFlag) {
					final byte[] content = new byte[0];
					view.queueEvent(new Runnable() {
						public void run() {
							respondHttp(handler, 0, content, errorFinal);
						}
					});
				} else {
					final int status = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					byte[] content = new byte[0];
					try {
						content = EntityUtils.toByteArray(entity);
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("queryHttpGet", String.valueOf(e.getMessage()));
						// On a body read failure the real status code is still reported, but with
						// an empty body and error true.
						errorFlag = true;
					}
					final byte[] contentFinal = content;
					final boolean readErrorFinal = errorFlag;
					view.queueEvent(new Runnable() {
						public void run() {
							respondHttp(handler, status, contentFinal, readErrorFinal);
						}
					});
				}
				// Shutdown comes after the callback is queued; the content array is already fully
				// read, so the queued runnable does not need the connection.
				client.getConnectionManager().shutdown();
			}
		}).start();

		return true;
	}

	/**
	 * data holds every key and value back to back. pairs_size lists their byte lengths as key0,
	 * value0, key1, value1, and pairs_element is the pair count.
	 */
	public boolean queryHttpPost(final int handler, final String url,
			final int connectionTimeout, final int dataTimeout,
			final byte[] data, final int[] pairs_size,
			final char pairs_element) {

		// For example, a pairs_element of 2 needs exactly four sizes.
		if (pairs_size.length != 2 * pairs_element) {
			Log.e("queryHttpPost",
					"invalid argument for HTTP POST : 2 * pairs_size("
							+ pairs_element + ") != pairs_element_sizes("
							+ pairs_size.length + ")");
			// Validation failures call respondHttp on the caller's thread, not through queueEvent,
			// and no request is sent.
			respondHttp(handler, 0, new byte[0], true);
			return false;
		}

		final byte[] entity;
		final String boundary;
		{
			final int pairs_length = data.length;
			int pairs_offset = 0;
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			DataOutputStream entity_stream = new DataOutputStream(bOut);
			String boundary_eol = "\r\n";
			boundary = "KTGLHttp";
			String boundary_mark = "--";
			try {
				for (char i = 0; i != pairs_element; ++i) {
					// header(for this pair_id)
					int pair_key_size = pairs_size[2 * i];
					int pair_value_size = pairs_size[2 * i + 1];
					// Stops before a pair would read past the end of data.
					if (pairs_offset + pair_key_size + pair_value_size > pairs_length) {
						Log.e("queryHttpPost",
								"invalid argument for HTTP POST : over pairs_length("
										+ pairs_length + ") at pair_id(" + i
										+ ")");
						respondHttp(handler, 0, new byte[0], true);
						return false;
					}
					// Key bytes are decoded with the platform default charset. With data "abXYZ",
					// sizes {2, 3} and one pair, the key is "ab" and the value is "XYZ".
					String key = new String(data, pairs_offset,
							pair_key_size);
					// The capacity equals the value length, so the backing array returned by
					// buffer() holds exactly the value bytes.
					ByteArrayBuffer value = new ByteArrayBuffer(pair_value_size);
					value.append(data, pairs_offset + pair_key_size,
							pair_value_size);
					// formdata field
					entity_stream.writeBytes(boundary_mark + boundary
							+ boundary_eol);
					entity_stream.writeBytes(String.format(
							"Content-Disposition: form-data; name=\"%s\"", key));
					// formdata content
					entity_stream.writeBytes(boundary_eol + boundary_eol);

					entity_stream.write(value.buffer());

					entity_stream.writeBytes(boundary_eol);
					// proceed to next pair field
					pairs_offset += pair_key_size + pair_value_size;
				}
				// The closing delimiter adds a trailing "--", so for the example the body ends
				// "XYZ\r\n--KTGLHttp--\r\n".
				entity_stream.writeBytes(boundary_mark + boundary
						+ boundary_mark + boundary_eol);

			} catch (IOException e) {
				e.printStackTrace();
				Log.e("queryHttpPost", e.getMessage());
				respondHttp(handler, 0, new byte[0], true);
				return false;
			}
			entity = bOut.toByteArray();
			// Every byte of data must belong to some pair, so leftover bytes after the last pair
			// are rejected.
			if (pairs_length != pairs_offset) {
				Log.e("queryHttpPost",
						"invalid argument for HTTP POST : pairs_length("
								+ pairs_length + ") != last pairs_offset("
								+ pairs_offset + ")");
				respondHttp(handler, 0, new byte[0], true);
				return false;
			}
		}
		
		{
			try {
				Log.d("queryHttpPost", new String(entity, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		final GLSurfaceView view = view_;

		new Thread(new Runnable() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpParams params = client.getParams();
				HttpConnectionParams.setConnectionTimeout(params,
						connectionTimeout);
				HttpConnectionParams.setSoTimeout(params, dataTimeout);
				HttpResponse response = null;
				boolean errorFlag = false;
				EntityEnclosingRequestWrapper request = null;
				try {
					// The wrapper lets the Content-Type header and the entity be set on the POST.
					// A ProtocolException from its constructor is treated like a network error.
					request = new EntityEnclosingRequestWrapper(new HttpPost(
							url));
				} catch (ProtocolException e) {
					e.printStackTrace();
					Log.e("queryHttpPost", e.getMessage());
					errorFlag = true;
				}
				if (!errorFlag) {
					// The boundary in this header must match the one written between the parts
					// above.
					request.setHeader("Content-Type",
							String.format(
									"multipart/form-data; boundary=%s",
									boundary));
					request.setEntity(new ByteArrayEntity(entity));
					Log.i("queryHttpPost",
							"POST entity : "
									+ new String(entity, 0, entity.length));
				}
				if (!errorFlag) {
					try {
						response = client.execute(request);
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("queryHttpPost", String.valueOf(e.getMessage()));
						errorFlag = true;
					}
				}
				final boolean errorFinal = errorFlag;
				if (errorFlag) {
					final byte[] content = new byte[0];
					view.queueEvent(new Runnable() {
						public void run() {
							respondHttp(handler, 0, content, errorFinal);
						}
					});
				} else {
					// Reports the same way as the GET path: status 0 when there is no response,
					// and the real status with an empty body on a read failure.
					final int status = response.getStatusLine().getStatusCode();
					HttpEntity responseEntity = response.getEntity();
					byte[] content = new byte[0];
					try {
						content = EntityUtils.toByteArray(responseEntity);
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("queryHttpGet", String.valueOf(e.getMessage()));
						errorFlag = true;
					}
					final byte[] contentFinal = content;
					final boolean readErrorFinal = errorFlag;
					view.queueEvent(new Runnable() {
						public void run() {
							respondHttp(handler, status, contentFinal,
									readErrorFinal);
						}
					});
				}
				client.getConnectionManager().shutdown();
			}
		}).start();

		return true;
	}

	/**
	 * Implemented natively. handler comes back unchanged, status is 0 when no response was
	 * obtained, and error marks any failure.
	 */
	public native void respondHttp(int handler, int status, byte[] data,
			boolean error);

	private GLSurfaceView view_;
}
