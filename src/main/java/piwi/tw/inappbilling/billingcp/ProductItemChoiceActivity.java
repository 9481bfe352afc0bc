/*
 * Shows one button per product, read from the JSON in the launching intent's "result" extra. When
 * a button's fetch completes, it forwards the chosen item, its price and the service-list response
 * to ServiceChoiceActivity and finishes. Labels, prices and item codes live in static collections
 * indexed alongside the buttons, and selectedIndex ties a response back to its product. An
 * advertisement web view is also loaded.
 */
package piwi.tw.inappbilling.billingcp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import piwi.tw.inappbilling.util.ResultCallback;
import piwi.tw.inappbilling.util.ResourceIds;
import piwi.tw.inappbilling.util.error.BillingException;
import piwi.tw.inappbilling.util.notice.NoticeData;
import piwi.tw.inappbilling.util.notice.WebViewLoader;

public class ProductItemChoiceActivity extends Activity implements ResultCallback {
	
	static Activity currentActivity; //確認在哪個Activity中發生錯誤
	private static String[] items;
	/**
	 * Button labels; this list is static, so onCreate clears it before refilling.
	 */
	private static List<String> details = new ArrayList<String>();
	private static int[] prices;
	static int selectedIndex = 0;
	
	private Button[] buttons = null;

	@Override
	public final void onResult(String resultString) {
		// Runs when the service-list fetch finishes; the response string is passed on unparsed,
		// and ServiceChoiceActivity reads it from its "serviceresult" extra.
		Intent intent = new Intent(this, ServiceChoiceActivity.class);
		intent.putExtra("item", items[selectedIndex]);
		intent.putExtra("price", prices[selectedIndex]);
		intent.putExtra("serviceresult", resultString);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		this.finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        currentActivity = this;
        
        int layoutId = ResourceIds.getLayoutId(this, "activity_product_choice");
		setContentView(layoutId);
		Bundle bundle = this.getIntent().getExtras();
		String jsonResult = bundle.getString("result");

		try
		{
			details.clear();
			JSONObject jsonRes = new JSONObject(jsonResult);
			JSONArray jsonArray = jsonRes.getJSONArray("ProductItemPriceList");
            int arraySize = jsonArray.length();
            // The arrays are reallocated only when the product count changes, so a repeat visit
            // with the same count overwrites them in place; an empty list leaves earlier arrays
            // untouched.
            if (arraySize != 0) {
            	if (items == null || items.length != arraySize) {
            		items = new String[arraySize];
            	}
            	if (prices == null || prices.length != arraySize) {
            		prices = new int[arraySize];
            	}
            }
			for (int i = 0; i < jsonArray.length(); i++) {
				StringBuffer buffer = new StringBuffer(jsonArray.getJSONObject(i).getString("name"));
				buffer.append(" 數量:").append(jsonArray.getJSONObject(i).getInt("amount"));
				buffer.append(" 價格 ").append(jsonArray.getJSONObject(i).getInt("price")).append("元");
				details.add(buffer.toString());
				
				prices[i] = jsonArray.getJSONObject(i).getInt("price");
				// The item code joins "item" with the amount, so item "GEM" and amount 100 give
				// "GEM100". The label for name "Gems" at price 30 reads "Gems 數量:100 價格 30元".
				items[i] = jsonArray.getJSONObject(i).getString("item") + jsonArray.getJSONObject(i).getInt("amount");
			}
		}
		catch(Exception ex)
		{
            BillingException.reportError(currentActivity, "setProductDetail", ex.getLocalizedMessage());
		}
		// Also runs after a parse error, showing whatever labels were added before the error.
		addButtons(details.toArray());

		new WebViewLoader(this, "advWebView1").showUrl(NoticeData.getInstance().getAdvUrl());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private void addButtons(final Object[] details) {
        buttons = new Button[details.length];
        for(int i = 0; i < buttons.length; i++) {
            buttons[i] = new Button(this);
            buttons[i].setText(details[i].toString());
            LinearLayout layout = (LinearLayout) findViewById(ResourceIds.getViewId(this, "billingLayout"));
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
            		ViewGroup.LayoutParams.FILL_PARENT, 
            		ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.addView(buttons[i], layoutParams);
            // The listener receives prices[i] as its amount, so the service-list URL ends with
            // this product's price.
            buttons[i].setOnClickListener(new ProductButtonListener(this, i, this, this, prices[i]));
        }
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
        NoticeData.getInstance().clearListeners();
	}
}
