/*
 * Sends one native request as an HTTP POST on its own thread and hands the reply to native code.
 * run splits the url, of the form address?key=value&..., into the POST target and its form fields.
 * A 200 reply body goes to PushToRecvQ; any other status goes back through
 * PushToSendQAndRecvError, tagged with the command id from the url's cmd parameter. The volatile
 * state is what the GL thread polls: 0 created, 1 running, 2 done, -1 exception, -2 aborted.
 */
package com.telvinex.masm;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

final class HttpGetThread extends Thread {
	private GunntamaJni jni;
	private volatile int state;
	public String url;

	HttpGetThread(ThreadGroup _group, String _name,
			GunntamaJni _jni, String _url) {
		super(_group, _name);
		jni = _jni;
		url = _url;
		state = 0;
	}

	/**
	 * Parses the word characters after the first cmd= as a decimal int. For example,
	 * host?cmd=42&x=1 gives 42, and a url with no cmd= gives -1. If cmd= is followed by nothing or
	 * by letters, Integer.valueOf throws NumberFormatException.
	 */
	private static int parseCommandId(String requestUrl) {
		String CMD_PATTERN = "cmd=(\\w*)";
		Pattern p = Pattern.compile(CMD_PATTERN);
		Matcher m = p.matcher(requestUrl);
		boolean result = m.find();
		int commandId = -1;
		if (result) {
			commandId = Integer.valueOf(m.group(1));
		}
		return commandId;
	}

	private synchronized void pushToSendQueue(String requestUrl) {		
		int commandId = parseCommandId(requestUrl);
		// A url without a command id is not pushed back.
		if (commandId != -1) {
			// The byte count passed is the length of the bytes handed over.
			final byte[] bytes = requestUrl.getBytes();
			jni.PushToSendQ(commandId , bytes, bytes.length );
		}
	}

	public final int getRequestState() {
		return state;
	}

	/**
	 * Only the polled state changes; the thread itself keeps running.
	 */
	public final synchronized void abort() {
		state = -2;
	}


	/**
	 * Called on the UI thread after a failure. Setting state 2 lets the renderer drop this thread
	 * and start the next request.
	 */
	public final synchronized void queueRequest() {
		pushToSendQueue(url);
		state = 2;
	}

	public final void run() {
			state = 1;

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http",
						PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https",
						SSLSocketFactory.getSocketFactory(), 443));


			HttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			// This client uses a 25 s connect timeout and a 30 s read timeout.
			HttpConnectionParams.setConnectionTimeout(params, 25 * 1000);
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);

			HttpParams httpparams = new BasicHttpParams();
			HttpConnectionParams.setSocketBufferSize(httpparams, 4096);
			HttpConnectionParams.setSoTimeout(httpparams, 30 * 1000);
			HttpConnectionParams.setConnectionTimeout(httpparams,
					25 * 1000);
			HttpProtocolParams.setContentCharset(httpparams, "UTF-8");
			HttpProtocolParams
					.setVersion(httpparams, HttpVersion.HTTP_1_1);


			// split "host?key=value&key=value" into the host and its form parameters
			int qpos = url.indexOf('?');
			// The url must contain '?'. Without one, qpos is -1 and substring throws outside the
			// try, so the state stays 1.
			String host = url.substring(0, qpos);
			String param = url.substring(qpos + 1);

			ArrayList<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			// Each pass takes one key=value pair and cuts the string after the next '&'. For
			// example, a=1&b=2 gives (a,1), then (b,2) once no '&' is left. An empty query gives
			// no pairs, and a pair without '=' makes substring throw. Values are taken as written
			// and form-encoded later by UrlEncodedFormEntity.
			while (param.length() > 0) {
				int sep = param.indexOf('=');
				int amp = param.indexOf('&');

				if (amp < 0) {
					String key = param.substring(0, sep);
					String val = param.substring(sep + 1);
					nameValuePairList
							.add(new BasicNameValuePair(key, val));
					break;
				}
				String key = param.substring(0, sep);
				String val = param.substring(sep + 1, amp);
				nameValuePairList.add(new BasicNameValuePair(key, val));
				param = param.substring(amp + 1);
			}

			HttpPost request = new HttpPost(host);
			request.setHeader("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
			byte[] data = null;


			try {
				request.setEntity(new UrlEncodedFormEntity(
							nameValuePairList, "UTF-8"));
				HttpResponse response = client.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				// On a non-200 status the request goes back with its status code, and data stays
				// null, so nothing reaches the receive queue.
				if (statusCode != HttpStatus.SC_OK) {
					int commandId = parseCommandId(url);
					if (commandId != -1) {
						final byte[] urlBytes = url.getBytes();
						jni.PushToSendQAndRecvError(commandId, urlBytes, urlBytes.length, statusCode);
					}
				} else {
					data = EntityUtils.toByteArray(response.getEntity());
				}
				// An empty 200 body is not forwarded.
				if (data != null && data.length > 0) {
					jni.PushToRecvQ(data);
				} 
				// Because this sleep comes before state 2, the renderer cannot start the next
				// request until at least 250 ms after each reply.
				Thread.sleep(250);

				state = 2; 

			} catch (Exception e) {
				// Any exception, including a timeout or an interrupt during the sleep, leads here.
				// The renderer then sees -1 and requeues the url.
				state = -1; 
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
}
