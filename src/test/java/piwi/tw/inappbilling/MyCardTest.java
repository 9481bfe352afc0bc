/*
 * Checks the MyCard billing screens against StandInServer: the main screen with its actions list,
 * notice and advert, the card top-up screen, the product and service choice screens, and the
 * purchase web page. openMain starts from the game, as the engine does, and waits for the notice
 * and actions to arrive from the network; next checks that a screen started the expected activity
 * and then builds that activity. Settings, actions and result pages are fetched in the background,
 * so tests wait on what the screens show instead of idling once. Config fields are static:
 * pointAtStandIn sets the server addresses and the page timeout before each test, and some tests
 * change them afterwards.
 */
package piwi.tw.inappbilling;

import static com.telvinex.masm.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvinex.masm.GunntamaActivity;

import host.StandInServer;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import piwi.tw.inappbilling.action.ActionItem;
import piwi.tw.inappbilling.billingcp.ProductItemChoiceActivity;
import piwi.tw.inappbilling.billingcp.ServiceChoiceActivity;
import piwi.tw.inappbilling.ingame.InGameMainActivity;
import piwi.tw.inappbilling.ingame.PiwiBillingMainActivity;
import piwi.tw.inappbilling.util.Config;
import piwi.tw.inappbilling.util.GameWebViewClient;
import piwi.tw.inappbilling.util.WebViewActivity;
import piwi.tw.inappbilling.util.notice.NoticeData;

@RunWith(RobolectricTestRunner.class)
public class MyCardTest {

	@Before
	public void pointAtStandIn() {
		StandInServer.pointMyCard();
		Config.timeoutSeconds = 60;
		// Phone-state permission is granted for every test; the report checked in the first test
		// carries an imei field.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The test fails at once if the screen started anything else, and the screen is built from
		// that same intent so it sees the same extras.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The engine opens the MyCard screen, which loads its actions, settings, notice and advert. */
	static PiwiBillingMainActivity openMain() {
		GunntamaActivity game = Robolectric.buildActivity(GunntamaActivity.class).setup().get();
		// 7 becomes the saved user id, as the first test checks.
		game.getJni().callbackShowMyCardActivity(7);
		PiwiBillingMainActivity main = next(game, PiwiBillingMainActivity.class);
		TextView notice = main.findViewById(id(main, "noticeTextView"));
		ListView actions = main.findViewById(id(main, "lstvwActions"));
		// Wait for both the notice title and the actions adapter, because each is filled after its
		// own fetch.
		waitUntil(() -> "MyCard 儲值公告".equals(notice.getText().toString()) && actions.getAdapter() != null);
		return main;
	}

	static int id(Activity activity, String name) {
		// View ids are looked up by name at run time.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/** The latest alert shown, leaving out progress dialogs. */
	static AlertDialog waitForAlert() {
		AlertDialog[] alert = new AlertDialog[1];
		waitUntil(() -> {
			for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
				// ProgressDialog is itself an AlertDialog, so it is left out explicitly; the loop
				// keeps the last matching dialog that is showing.
				if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
					alert[0] = (AlertDialog) dialog;
				}
			}
			return alert[0] != null;
		});
		return alert[0];
	}

	@Test
	public void mainScreenShowsActionsNoticeAndAdvert() {
		PiwiBillingMainActivity main = openMain();
		assertEquals("7", main.getSharedPreferences("PiwiInAppBilling", 0).getString("userid", null));
		assertEquals("server01", main.getSharedPreferences("PiwiInAppBilling", 0).getString("facextra", null));
		WebView advert = main.findViewById(id(main, "advWebView"));
		// The advert page is loaded and the advert view is shown.
		assertEquals(StandInServer.url("/appbilling/adv"), shadowOf(advert).getLastLoadedUrl());
		assertEquals(View.VISIBLE, advert.getVisibility());

		ListView actions = main.findViewById(id(main, "lstvwActions"));
		shadowOf(actions).populateItems();
		// Two actions come back: the first opens the guide URL in a web screen, and the second
		// opens the store page for a game package and sends a usage report with the user id and a
		// device id.
		assertEquals(2, actions.getAdapter().getCount());
		shadowOf(actions).performItemClick(0);
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertEquals(StandInServer.url("/appbilling/guide"), guide.getStringExtra("url"));

		shadowOf(actions).performItemClick(1);
		assertEquals("market://details?id=com.example.othergame", shadowOf(main).getNextStartedActivity().getDataString());
		// The report is sent in the background, so wait for it.
		waitUntil(() -> StandInServer.requests.stream().anyMatch(r -> r.startsWith("GET /appbilling/report?") && r.contains("userid=7") && r.contains("imei=")));
	}

	@Test
	public void incompleteActionIsLeftOutAndEachRowShowsItsOwnAction() {
		String base = StandInServer.url("/appbilling/");
		// The first action has no TARGET, so it is left out and only two rows remain.
		StandInServer.files.put("actions.json", ("{\"ACTIONS\":[{\"IMG\":\"" + base + "action.png\",\"TYPE\":2,\"TITLE\":\"無目標\"},"
				+ "{\"IMG\":\"" + base + "action.png\",\"TYPE\":1,\"TITLE\":\"儲值說明\",\"TARGET\":\"" + base + "guide\"},"
				+ "{\"IMG\":\"" + base + "action.png\",\"TYPE\":2,\"TITLE\":\"推薦遊戲\",\"TARGET\":\"com.example.othergame\"}],"
				+ "\"ACTION_APP_REPORT_URL\":\"" + base + "report\"}").getBytes(StandardCharsets.UTF_8));
		// The actions fetch is pointed at the file just served.
		Config.actionsUrl = StandInServer.url("/masm/download/data/1/a/actions.json?product=");
		Intent intent = new Intent().putExtra("product", "JH").putExtra("userid", "8").putExtra("level", 3);
		PiwiBillingMainActivity main = Robolectric.buildActivity(PiwiBillingMainActivity.class, intent).setup().get();
		ListView actions = main.findViewById(id(main, "lstvwActions"));
		waitUntil(() -> actions.getAdapter() != null);

		assertEquals(2, actions.getAdapter().getCount());
		// Row 1 is drawn into the view made for row 0, so its tag must hold row 1's action, not
		// row 0's.
		View recycled = actions.getAdapter().getView(0, null, actions);
		assertEquals("推薦遊戲", ((ActionItem) actions.getAdapter().getView(1, recycled, actions).getTag()).getTitle());
		shadowOf(actions).populateItems();
		shadowOf(actions).performItemClick(1);
		// The report uses user id 8, taken from the intent.
		waitUntil(() -> StandInServer.requests.stream().anyMatch(r -> r.startsWith("GET /appbilling/report?") && r.contains("userid=8")));
	}

	@Test
	public void lowerCaseSettingsKeysAreReadToo() {
		// Lower-case keys are read as well, e.g. advurl fills the advert address and
		// mycardingame3_1 the in-game address.
		NoticeData.getInstance().onResult("{\"advurl\":\"a\",\"noticeurl\":\"n\",\"tomycardbillingurl\":\"b\",\"tomycardingameurl\":\"i\","
				+ "\"productitempriceurl\":\"p\",\"mycardbillingservicelist\":\"s\",\"mycardingame3_1\":\"g\",\"toregisterurl\":\"r\","
				+ "\"tologinurl\":\"l\",\"phonestatusreporturl\":\"ph\"}");
		assertEquals("a", NoticeData.getInstance().getAdvUrl());
		assertEquals("g", NoticeData.getInstance().getMycardInGame3_1());
	}

	@Test
	public void cardTopUpIsSentAndTheRefusalShown() {
		PiwiBillingMainActivity main = openMain();
		main.findViewById(id(main, "btnMyCardInGame")).performClick();
		InGameMainActivity inGame = next(main, InGameMainActivity.class);
		EditText card = inGame.findViewById(id(inGame, "edtID"));
		waitUntil(() -> card.getVisibility() == View.VISIBLE);
		// Opening the top-up screen first fetches InGame3_1 with product JH, user id 7, server01
		// and track id masm; the card fields appear once that fetch answers.
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("GET /appbilling/InGame3_1?product=JH&userid=7&facextra=server01") && r.contains("trackId=masm")));

		// The space in the card number is sent encoded as %20.
		card.setText("MC123 456");
		((EditText) inGame.findViewById(id(inGame, "edtPWD"))).setText("pw");
		inGame.findViewById(id(inGame, "btnInGameConfirm")).performClick();

		AlertDialog verdict = waitForAlert();
		assertEquals("儲值失敗：卡號或密碼錯誤", shadowOf(verdict).getMessage().toString());
		// The refusal message is shown as it came back; the top-up request carried authCode A
		// along with the encoded card number and password.
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("GET /appbilling/CardTopUp?authCode=A") && r.contains("cardid=MC123%20456&cardpwd=pw")));
		verdict.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the refusal leaves the top-up screen open for another try.
		assertFalse(inGame.isFinishing());
	}

	@Test
	public void tradeOfTypeTwoOpensItsPage() {
		InGameMainActivity inGame = Robolectric.buildActivity(InGameMainActivity.class).setup().get();
		inGame.onResult("{\"tradeType\":2,\"url\":\"http://pay.example/p\",\"authCode\":\"A\",\"facId\":\"F\",\"facMemId\":\"M\",\"hash\":\"H\"}");
		Intent page = shadowOf(inGame).getNextStartedActivity();
		assertEquals("http://pay.example/p?authCode=A&facId=F&facMemId=M&hash=H", page.getStringExtra("url"));
		assertTrue(inGame.isFinishing());
	}

	@Test
	public void buyingGoesFromPricesToServicesToThePurchasePage() {
		PiwiBillingMainActivity main = openMain();
		main.findViewById(id(main, "btnMyCardBilling")).performClick();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		ProductItemChoiceActivity products = next(main, ProductItemChoiceActivity.class);
		LinearLayout productButtons = products.findViewById(id(products, "billingLayout"));
		assertEquals(2, productButtons.getChildCount());
		// The second product's label joins its name, the quantity 350 and the price 450.
		assertEquals("元寶 數量:350 價格 450元", ((Button) productButtons.getChildAt(1)).getText().toString());

		productButtons.getChildAt(1).performClick();
		waitUntil(() -> shadowOf(products).peekNextStartedActivity() != null);
		ServiceChoiceActivity services = next(products, ServiceChoiceActivity.class);
		LinearLayout serviceButtons = services.findViewById(id(services, "serviceLayout"));
		assertEquals("MyCard點數卡", ((Button) serviceButtons.getChildAt(0)).getText().toString());

		serviceButtons.getChildAt(0).performClick();
		WebViewActivity page = next(services, WebViewActivity.class);
		WebView web = page.findViewById(id(page, "webvInGame"));
		String url = shadowOf(web).getLastLoadedUrl();
		// Choosing the 450 product and the card service loads the billing page with serviceid
		// MC450, price 450, item gold350, the track id and the product.
		assertTrue(url, url.startsWith(StandInServer.url("/appbilling/MyCardBilling?serviceid=MC450&price=450&item=gold350&trackId=masm&product=JH")));
		View close = page.findViewById(id(page, "btnCloseWebView"));
		// The close button stays hidden until the result page has loaded.
		assertEquals(View.INVISIBLE, close.getVisibility());

		GameWebViewClient client = (GameWebViewClient) shadowOf(web).getWebViewClient();
		// Starting and finishing a page named by Config.billingResultTag reveals the close button.
		String result = StandInServer.url("/appbilling/" + Config.billingResultTag);
		client.onPageStarted(web, result, null);
		client.onPageFinished(web, result);
		assertEquals(View.VISIBLE, close.getVisibility());
	}

	@Test
	public void pageThatDoesNotLoadInTimeIsReported() {
		// A zero-second timeout runs out as soon as the page starts loading, so the Timeout alert
		// comes up.
		Config.timeoutSeconds = 0;
		Intent intent = new Intent().putExtra("url", StandInServer.url("/appbilling/MyCardBilling"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView web = page.findViewById(id(page, "webvInGame"));
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		assertEquals("Timeout", shadowOf(waitForAlert()).getTitle().toString());
	}

	@Test
	public void failedFetchIsReportedWithToastAndAlert() throws Exception {
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		// The settings address points at a port that was taken and then closed, so the fetch is
		// refused.
		Config.settingsUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/GetSettingsSv?product=";
		closed.close();
		PiwiBillingMainActivity main = Robolectric.buildActivity(PiwiBillingMainActivity.class).setup().get();
		AlertDialog alert = waitForAlert();
		assertEquals("Error", shadowOf(alert).getTitle().toString());
		assertNotNull(ShadowToast.getTextOfLatestToast());
		// Pressing OK on the error closes the main screen.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
