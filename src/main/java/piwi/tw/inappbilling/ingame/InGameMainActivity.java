/*
 * Starts the in-game top-up flow. onCreate hides the card fields, shows a progress dialog and
 * fetches the trade settings, whose JSON arrives in onResult. A tradeType equal to Config.typeTwo
 * opens the returned URL with its auth parameters in WebViewActivity and finishes. Config.typeOne
 * reveals the card number and password fields and keeps the JSON in result. submitCard combines
 * such JSON with a card number and password into a top-up URL and hands it to CardTopUpCallback.
 */
package piwi.tw.inappbilling.ingame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import piwi.tw.inappbilling.util.Config;
import piwi.tw.inappbilling.util.HttpFetchTask;
import piwi.tw.inappbilling.util.ProgressManager;
import piwi.tw.inappbilling.util.ResourceIds;
import piwi.tw.inappbilling.util.ResultCallback;
import piwi.tw.inappbilling.util.UrlBuilder;
import piwi.tw.inappbilling.util.WebViewActivity;
import piwi.tw.inappbilling.util.error.BillingException;
import piwi.tw.inappbilling.util.notice.NoticeData;
import piwi.tw.inappbilling.util.trackid.TrackIdReader;

public class InGameMainActivity extends Activity implements ResultCallback {

	/**
	 * Trade settings from a typeOne response; stays null until onResult sees that type.
	 */
	JSONObject result = null;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(ResourceIds.getLayoutId(this, "activity_in_game_main"));
        // The fields stay hidden until the settings response asks for card entry.
        this.setFieldsVisible(false);
        try {
			ProgressManager.getInstance().showProgress(this, "讀取設定資訊", "請稍後");
			
			HttpFetchTask task = new HttpFetchTask(this, this);
			String url = UrlBuilder.buildUrl(this, NoticeData.getInstance().getMycardInGame3_1());
			try {
				// Appended after buildUrl, so the track id is outside what buildUrl processed; a
				// failed read skips only this parameter.
				url += "&trackId=" + TrackIdReader.readTrackId(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			task.execute(new String[] { url, null, null });
			
        } catch (Exception e) {
        	e.printStackTrace();
        }

        Button btnLogin = (Button) findViewById(ResourceIds.getViewId(this, "btnInGameConfirm"));
        btnLogin.setOnClickListener(new LoginClickListener(this));
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return true;
	}
	
	/**
	 * Only the card number and password are URI-encoded, so card "A 1" becomes "A%201"; the auth
	 * code and transaction id go in as received. The track id is added before UrlBuilder.buildUrl
	 * processes the whole string, the reverse of onCreate's order.
	 */
	final String requestUrl(final String baseUrl, final String tranId, final String authCode, final String cardId, final String cardPwd) {
		StringBuffer url = new StringBuffer(baseUrl);
		url.append("?authCode=").append(authCode);
		url.append("&cardid=").append(Uri.encode(cardId));
		url.append("&cardpwd=").append(Uri.encode(cardPwd));
		url.append("&tranid=").append(tranId);
		try {
			url.append("&trackId=").append(TrackIdReader.readTrackId(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return UrlBuilder.buildUrl(this, url.toString());
	}

	/* 以取得的交易資訊與輸入的卡號密碼送出儲值請求 */
	static void submitCard(final InGameMainActivity activity, final JSONObject object, final String cardId, final String cardPwd) throws JSONException {
		// Throws JSONException if the object lacks url, tranid or authCode, before any top-up
		// starts.
		String url = activity.requestUrl(object.getString("url"), object.getString("tranid"), object.getString("authCode"), cardId, cardPwd);
		new CardTopUpCallback(activity, url).startTopUp();
	}
	
	private void setFieldsVisible(final boolean visible)
	{
		// INVISIBLE keeps the layout space of the hidden views.
		int visibility = visible ? View.VISIBLE : View.INVISIBLE;
		int editId = ResourceIds.getViewId(this, "edtID");
		int editPwd = ResourceIds.getViewId(this, "edtPWD");
		int textView1 = ResourceIds.getViewId(this, "textView1");
		int textView2 = ResourceIds.getViewId(this, "textView2");
		int btnConfirm = ResourceIds.getViewId(this, "btnInGameConfirm");
		
		EditText edtID = (EditText) findViewById(editId);
		EditText edtPWD = (EditText) findViewById(editPwd);
        TextView text = (TextView) findViewById(textView1);
        TextView text2 = (TextView) findViewById(textView2);
        Button btnLogin = (Button) findViewById(btnConfirm);
        edtID.setVisibility(visibility);
        edtPWD.setVisibility(visibility);
        text.setVisibility(visibility);
        text2.setVisibility(visibility);
        btnLogin.setVisibility(visibility);
	}

	
	@Override
	public final void onResult(String resultString) {
		try
        {
			// Dismissed first, so the dialog closes on every path, including a parse error.
			ProgressManager.getInstance().dismissProgress();
			
        	JSONObject jobj = new JSONObject(resultString);
        	int type = jobj.getInt("tradeType");
        	// A tradeType matching neither constant leaves the fields hidden and does nothing
        	// more.
        	if (type == Config.typeTwo)
        	{
        		String url = jobj.getString("url");
				String authcode = jobj.getString("authCode");
				String facId = jobj.getString("facId");
				String facMemId = jobj.getString("facMemId");
				String hash = jobj.getString("hash");
				// Unlike requestUrl, this URL gets no track id and does not pass through
				// UrlBuilder.buildUrl, and its values are appended unencoded.
				StringBuffer builder = new StringBuffer(url);
				
				builder.append("?authCode=").append(authcode);
				builder.append("&facId=").append(facId);
				builder.append("&facMemId=").append(facMemId);
				builder.append("&hash=").append(hash);
				url = builder.toString();
				// 透過webview開啟新頁面
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", url);
				
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);

				//結束當下的activity
				this.finish();
        	}
        	else if (type == Config.typeOne)
        	{
        		this.setFieldsVisible(true);
        		result = jobj;
        	}
        	
        }catch(Exception ex)
        {
        	BillingException.reportError(this, "InGameMainActivity", "擷取ingame資訊錯誤：" + ex.getLocalizedMessage());
        }
	}

}
