/*
 * Billing entry screen. onCreate reads the launch extras and the device IMEI, saves them to
 * preferences, requests the action config, and starts NoticeData's fetch with a progress dialog.
 * The config comes back through onResult(Class,Object) from TextLoadTask; its ACTIONS array fills
 * actionList and starts a bitmap download. That download returns through the same method, which
 * builds the list adapter and attaches ActionItemClickListener. The two buttons open the in-game
 * screen or fetch product prices, and onResult(String) forwards the price data to
 * ProductItemChoiceActivity.
 */
package piwi.tw.inappbilling.ingame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelix.android.util.TaskCallback;
import com.elvelix.android.util.bitmap.BitmapLoader;
import com.elvelix.android.util.text.TextLoadTask;
import com.elvelix.android.util.executor.TaskExecutor;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import piwi.tw.inappbilling.action.ActionItem;
import piwi.tw.inappbilling.action.ActionListAdapter;
import piwi.tw.inappbilling.billingcp.ProductItemChoiceActivity;
import piwi.tw.inappbilling.util.Config;
import piwi.tw.inappbilling.util.ProgressManager;
import piwi.tw.inappbilling.util.ResultCallback;
import piwi.tw.inappbilling.util.marker.Marker;
import piwi.tw.inappbilling.util.notice.NoticeData;
import piwi.tw.inappbilling.util.notice.NoticeLoader;
import piwi.tw.inappbilling.util.notice.WebViewLoader;

public class PiwiBillingMainActivity extends Activity implements TaskCallback, ResultCallback
{
	/**
	 * Set in onCreate and used elsewhere, for example as the context for error reports.
	 */
	public static Activity currentActivity;

	/**
	 * Static, so the handler set here is shared across instances and outlives any single activity.
	 */
	private static Marker callbackHandler = null;

	/**
	 * These four fields are set only when the activity is launched with extras; otherwise they
	 * stay null.
	 */
	String product = null;
	String userId = null;
	String facExtra = null;
	String imei = null;

	/**
	 * Stays null until the config response is parsed.
	 */
	String actionReportUrl = null;

	/**
	 * Holds each launch extra as a string; it is created in onCreate before loadBundleParams fills
	 * it.
	 */
	private Map<String, String> bundleParams = null;

	public static PiwiBillingMainActivity instance = new PiwiBillingMainActivity();

	ActionListAdapter actionAdapter = null;
	/**
	 * Each entry holds IMG, TYPE, TITLE, TARGET and, once images load, BITMAP. Its order matches
	 * both the image URLs and the adapter rows.
	 */
	List<Map<String, Object>> actionList = new ArrayList<Map<String, Object>>();

	public static Marker getCallbackHandler()
	{
		return callbackHandler;
	}

	public static void setCallbackHandler(Marker callbackHandler)
	{
		PiwiBillingMainActivity.callbackHandler = callbackHandler;
	}

	private void loadBundleParams(Bundle bundle)
	{
		// Cleared first so a second load keeps no keys from an earlier bundle.
		bundleParams.clear();
		if (bundle != null && bundle.keySet() != null)
		{
			for (String key : bundle.keySet())
			{
				// getString returns null for a non-string extra; buildBundleQuery later skips
				// those.
				String value = bundle.getString(key);
				bundleParams.put(key, value);
			}
		}
	}

	private void saveSettings(String product, String userid, String facextra, String acctsrc)
	{
		SharedPreferences settings = getSharedPreferences("PiwiInAppBilling", MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = settings.edit();

		prefsEditor.putString("product", product);
		prefsEditor.putString("userid", userid);
		prefsEditor.putString("facextra", facextra);
		prefsEditor.putString("acctsrc", acctsrc);
		// commit writes synchronously, so the values are stored before onCreate reads "product"
		// back.
		prefsEditor.commit();
	}

	/**
	 * Appends the IMEI and the encoded item title to the given URL.
	 */
	final String appendImeiAndTitle(String url, ActionItem item, String encoding)
	{
		StringBuffer buffer = new StringBuffer(url);
		if (url.indexOf("?") == -1)
		{
			buffer.append("?imei=").append(imei);
		} else
		{
			buffer.append("&imei=").append(imei);
		}

		try
		{
			// "&title=" is appended before the encode call runs, so on an unsupported encoding the
			// URL ends with an empty title.
			buffer.append("&title=").append(URLEncoder.encode(item.getTitle(), encoding));
		} catch (UnsupportedEncodingException e)
		{
			Log.e("PiwiBillingMainActivity", "appendActionType2ReportUrlIMEIAndTitle error", e);
		}

		return buffer.toString();
	}

	private void loadActionList(JSONArray actions)
	{
		actionList.clear();
		actionList = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < actions.length(); i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();

			// An entry missing any of the four keys, or with a non-integer TYPE, is logged and
			// skipped, so actionList can be shorter than the array. For example, three actions
			// where the second lacks TITLE give two entries.
			try
			{
				map.put("IMG", actions.getJSONObject(i).getString("IMG"));
				map.put("TYPE", actions.getJSONObject(i).getInt("TYPE"));
				map.put("TITLE", actions.getJSONObject(i).getString("TITLE"));
				map.put("TARGET", actions.getJSONObject(i).getString("TARGET"));
				actionList.add(map);
			} catch (JSONException e)
			{
				Log.e(getClass().getSimpleName(), "initAdapterList error", e);
			}
		}
	}

	private void downloadImages(String[] images)
	{
		URL[] urls = new URL[images.length];
		// A single malformed URL stops the whole download, so this call starts no BitmapLoader,
		// and the list is built only from that loader's result.
		try
		{
			for (int i = 0; i < images.length; i++)
			{
				urls[i] = new URL(images[i]);
			}

			TaskExecutor.execute(new BitmapLoader(PiwiBillingMainActivity.this), urls);
		} catch (MalformedURLException ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public final void onResult(Class caller, Object result)
	{
		// Bitmaps are stored by index into actionList: bitmap i was downloaded from entry i's IMG.
		if (caller.equals(BitmapLoader.class))
		{
			Bitmap[] bitmaps = (Bitmap[]) result;
			for (int i = 0; i < bitmaps.length; i++)
			{
				actionList.get(i).put("BITMAP", bitmaps[i]);
			}

			// The list is built only once images arrive, and the progress dialog shown in onCreate
			// is dismissed here.
			ListView listActions = (ListView) findViewById(piwi.tw.inappbilling.util.ResourceIds.getViewId(this, "lstvwActions"));
			actionAdapter = new ActionListAdapter(PiwiBillingMainActivity.this, actionList);
			listActions.setAdapter(actionAdapter);

			ProgressManager.getInstance().dismissProgress();

			// Attached after the adapter is set, because the listener reads actionAdapter from
			// this activity.
			listActions.setOnItemClickListener(new ActionItemClickListener(this));
		} else
		{
			// Any other caller is treated as the TextLoadTask from onCreate, whose result is a
			// String array with the response at index 0.
			try
			{
				String[] results = (String[]) result;
				for (String res : results)
				{
					Log.d(getClass().getName(), res);
				}

				JSONObject json = new JSONObject(results[0]);
				JSONArray actions = json.getJSONArray("ACTIONS");
				loadActionList(actions);

				// One image per entry that loadActionList kept, in the same order.
				String[] images = new String[actionList.size()];
				for (int i = 0; i < actionList.size(); i++)
				{
					images[i] = actionList.get(i).get("IMG").toString();
				}

				downloadImages(images);

				// Read after the image download has started, so a missing key leaves
				// actionReportUrl null even though the images still load.
				actionReportUrl = json.getString("ACTION_APP_REPORT_URL");
			} catch (Exception ex)
			{
				Log.e("PiwiBillingMainActivity", "doProcessActionsConfig error", ex);
			}
		}

		Log.d(getClass().getName(), "onFinish");
	}

	@Override
	public final void onResult(String result)
	{
		// Receives the price response from BillingClickListener's fetch and passes it on as the
		// "result" extra.
		Intent intent = new Intent(this, ProductItemChoiceActivity.class);
		intent.putExtra("result", result);
		startActivity(intent);
		finish();
	}

	public final void setNoticeText(String value)
	{
		TextView noticeTextView = (TextView) findViewById(piwi.tw.inappbilling.util.ResourceIds.getViewId(this, "noticeTextView"));
		noticeTextView.setText(value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(piwi.tw.inappbilling.util.ResourceIds.getLayoutId(this, "activity_piwibilling"));

		bundleParams = new HashMap<String, String>();

		Bundle extras = getIntent().getExtras();

		// Without extras, the Config defaults are saved, and product, userId, facExtra and imei
		// stay null.
		if (extras == null)
		{
			saveSettings(Config.productId, Config.userId, Config.facextra, Config.acctSrc);
		} else
		{
			loadBundleParams(extras);

			product = extras.getString("product");
			userId = extras.getString("userid");
			facExtra = extras.getString("facextra");

			TelephonyManager teleManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			String siIMEI = teleManager.getDeviceId();

			Log.i("TelephoneManagerUtil", "getIMEI" + siIMEI);
			// A null device id becomes an empty string.
			imei = siIMEI == null ? "" : siIMEI;

			saveSettings(extras.getString("product"), extras.getString("userid"), extras.getString("facextra"), extras.getString("acctsrc"));
		}

		// 取得 ActionItems config
		String request = "";
		try
		{
			// The product value follows Config.actionsUrl with no separator, so that URL must
			// already end ready for it.
			request = String.format("%s%s&userid=%s&facextra=%s&imei=%s", Config.actionsUrl, encodeQueryValue(product), encodeQueryValue(userId), encodeQueryValue(facExtra), encodeQueryValue(imei));
			URL[] urls = { new URL(request) };
			// The response returns to onResult(Class,Object) because this activity is the
			// callback.
			TaskExecutor.execute(new TextLoadTask(this, "UTF-8"), urls);
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// Set here so the notice loaders below and BillingClickListener's error path have an
		// activity to use.
		currentActivity = this;

		try
		{
			SharedPreferences settings = getSharedPreferences("PiwiInAppBilling", MODE_PRIVATE);
			String product = settings.getString("product", "");
			Log.i("loadSetting", product);
			// Listeners are added on each create and cleared in onDestroy, so they do not pile up
			// on the shared NoticeData.
			NoticeData.getInstance().addListener(new NoticeLoader());
			NoticeData.getInstance().addListener(new WebViewLoader(currentActivity, "advWebView"));
			new WebViewLoader(currentActivity, "advWebView").showUrl(NoticeData.getInstance().getAdvUrl());

			ProgressManager.getInstance().showProgress(this, "讀取設定資訊", "請稍後");

			// A putString of null removes the key, so launching without a product extra falls back
			// to "piwi".
			NoticeData.getInstance().fetch(this, settings.getString("product", "piwi"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		final Button btnMyCardInGame = (Button) findViewById(piwi.tw.inappbilling.util.ResourceIds.getViewId(this, "btnMyCardInGame"));
		btnMyCardInGame.setOnClickListener(new InGameClickListener(this, this));

		final Button btnMyCardBilling = (Button) findViewById(piwi.tw.inappbilling.util.ResourceIds.getViewId(this, "btnMyCardBilling"));
		btnMyCardBilling.setOnClickListener(new BillingClickListener(this, this, this));
	}

	private static String encodeQueryValue(String value) throws UnsupportedEncodingException
	{
		// String.valueOf turns a null value into the text "null" before encoding.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		NoticeData.getInstance().clearListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true but adds no items.
		return true;
	}

	/**
	 * Builds "?k1=v1&k2=v2" from bundleParams in HashMap order. It returns an empty string when
	 * there are no params. The "?" goes only before the first entry that encodes; an extra that
	 * was not a string (a null value) is left out.
	 */
	final String buildBundleQuery(String encoding)
	{
		int index = 0;
		StringBuffer buffer = new StringBuffer();

		for (Map.Entry<String, String> param : bundleParams.entrySet())
		{
			String key = param.getKey();
			String value = param.getValue();
			if (value == null)
			{
				continue;
			}

			try
			{
				String encodedValue = URLEncoder.encode(value, encoding);
				String encodedKey = URLEncoder.encode(key, encoding);

				if (index == 0)
				{
					buffer.append("?");
				} else
				{
					buffer.append("&");
				}

				buffer.append(encodedKey).append("=").append(encodedValue);
				// Example: {a=1, b=null, c="x y"} gives "?a=1&c=x+y", with pairs in whatever order
				// the HashMap yields.
				index++;
			} catch (UnsupportedEncodingException e)
			{
				Log.e("PiwiBillingMainActivity", "getBundleStringWebUrlParam error", e);
			}
		}

		return buffer.toString();
	}
}
