/*
 * Lets the user pick a payment service for the product chosen earlier. onCreate copies the item,
 * price and raw service-list response from the intent into static fields. onResume parses that
 * response into parallel lists of factory names and service ids, then adds one button per entry. A
 * click makes ServiceButtonListener call buildPurchaseUrl, which combines the billing URL, the
 * stored item and price, and a track id.
 */
package piwi.tw.inappbilling.billingcp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import piwi.tw.inappbilling.util.ProgressManager;
import piwi.tw.inappbilling.util.ResourceIds;
import piwi.tw.inappbilling.util.UrlBuilder;
import piwi.tw.inappbilling.util.error.BillingException;
import piwi.tw.inappbilling.util.notice.NoticeData;
import piwi.tw.inappbilling.util.notice.WebViewLoader;
import piwi.tw.inappbilling.util.trackid.TrackIdReader;

public class ServiceChoiceActivity extends Activity {
	
	private Button[] buttons = null;
	static Activity currentActivity; //確認在哪個Activity中發生錯誤
	private static int price;
	private static String item;
	private static String serviceResult;
	/**
	 * Parallel lists: index i of factoryNames labels the button whose listener receives
	 * serviceIds.get(i).
	 */
	private static List<String> factoryNames = new ArrayList<String>();
	private static List<String> serviceIds = new ArrayList<String>();
	
	private void addButtons(final Object[] details) {
        buttons = new Button[details.length];
        for(int i = 0; i < buttons.length; i++) {
            buttons[i] = new Button(this);
            buttons[i].setText(details[i].toString());
            LinearLayout layout = (LinearLayout) findViewById(ResourceIds.getViewId(this, "serviceLayout"));
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
            		ViewGroup.LayoutParams.FILL_PARENT, 
            		ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.addView(buttons[i], layoutParams);
            buttons[i].setOnClickListener(new ServiceButtonListener(this, this, serviceIds.get(i)));
        }
    }
	
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        int layoutId = ResourceIds.getLayoutId(this, "activity_service_choice");
		setContentView(layoutId);

		currentActivity = this;
		// Closes the progress dialog that ProductButtonListener opened before the fetch that led
		// here.
		ProgressManager.getInstance().dismissProgress();
		
		Bundle bundle = this.getIntent().getExtras();
		item = bundle.getString("item");
		price = bundle.getInt("price");
		serviceResult = bundle.getString("serviceresult");
		
		new WebViewLoader(this, "advWebView2").showUrl(NoticeData.getInstance().getAdvUrl());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/* 
	 * 取得網紐點擊後要跳轉的消費頁網址
	 */
	public final String buildPurchaseUrl(final String serviceId) {
		// Service id "A1", price 30 and item "GEM100" give
		// base?serviceid=A1&price=30&item=GEM100&trackId= plus the track id. None of these values
		// are encoded, and the whole string then goes through UrlBuilder.buildUrl.
		StringBuilder builder = new StringBuilder(NoticeData.getInstance().getToMycardBillingUrl());
        builder.append("?serviceid=").append(serviceId);
        builder.append("&price=").append(price);
        builder.append("&item=").append(item);
        // "&trackId=" is appended before readTrackId runs, so a failed read is only printed and
        // the URL ends in an empty trackId.
        try {
        	builder.append("&trackId=").append(TrackIdReader.readTrackId(this));
        } catch (Exception e) {
        	e.printStackTrace();
        }
        Log.i("getFullToBillinPurchase", builder.toString());
        Log.i("getFullToBillinPurchase", UrlBuilder.buildUrl(this, builder.toString()));
        return UrlBuilder.buildUrl(this, builder.toString());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		NoticeData.getInstance().clearListeners();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reads the static field set in onCreate, so this depends on onCreate having stored the
		// extra first.
		String jsonResult = ServiceChoiceActivity.serviceResult;

		try
		{
			// Both lists are cleared so that they hold only this response's entries, keeping their
			// indexes paired.
			factoryNames.clear();
			serviceIds.clear();
			JSONObject jsonRes = new JSONObject(jsonResult);
			JSONArray jsonArray = jsonRes.getJSONArray("Table");
            for (int i = 0; i < jsonArray.length(); i++) {
            	factoryNames.add(jsonArray.getJSONObject(i).getString("FactoryName"));
            	serviceIds.add(jsonArray.getJSONObject(i).getString("StoreProductServiceId"));
            }
		} catch(Exception ex) {
            BillingException.reportError(currentActivity, "setServiceDetail",
			   "擷取服務資訊錯誤：" + ex.getLocalizedMessage());
		}
		// Also runs after a parse error, with whatever pairs were read before the error.
		addButtons(factoryNames.toArray());
	}
}
