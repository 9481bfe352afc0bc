/*
 * A singleton holds a set of URL strings that it downloads as a JSON settings file, and tells
 * registered listeners once they are loaded. fetch clears loaded and starts an HttpFetchTask for
 * Config.settingsUrl plus a file name, handing this object over as the task's ResultCallback.
 * onResult reads the camel-case keys and, if a key is missing, retries with lowercased keys
 * through parseUrls. After a successful parse, each listener's onNoticeChanged gets this object.
 * The listener list is shared by addListener, clearListeners and notifyListeners, which all lock
 * on it.
 */
package piwi.tw.inappbilling.util.notice;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import piwi.tw.inappbilling.ingame.PiwiBillingMainActivity;
import piwi.tw.inappbilling.util.Config;
import piwi.tw.inappbilling.util.HttpFetchTask;
import piwi.tw.inappbilling.util.ProgressManager;
import piwi.tw.inappbilling.util.ResultCallback;
import piwi.tw.inappbilling.util.error.BillingException;

/**
 * 廣告列網址等資料存放處 loaded 表示有重新取得URL
 * 
 */
public final class NoticeData implements ResultCallback, Notice
{
    // internals
    private static NoticeData instance = new NoticeData();

    // methods
    public static NoticeData getInstance()
    {
        return instance;
    }

    /**
     * Fallback parse with lowercased key names. It returns true only when all ten keys are
     * present. On the first missing key it returns false, but fields assigned before that key keep
     * their new values. phoneStatusReportUrl is set only here, never on the camel-case path.
     */
    private boolean parseUrls(JSONObject json)
    {
        try
        {
            // json is null when onResult could not build a JSONObject from the text at all, so
            // invalid JSON ends here with false.
            if (json == null)
                throw new Exception("json is null");

            advUrl = json.getString("advUrl".toLowerCase());
            noticeUrl = json.getString("noticeUrl".toLowerCase());
            toMycardBillingUrl = json.getString("toMycardBillingUrl"
                            .toLowerCase());
            toMycardIngameUrl = json
                            .getString("toMycardIngameUrl".toLowerCase());
            productItemPriceUrl = json.getString("productItemPriceUrl"
                            .toLowerCase());
            mycardBillingServiceList = json
                            .getString("mycardBillingServiceList".toLowerCase());
            mycardInGame3_1 = json
                            .getString("mycardInGame3_1".toLowerCase());
            toRegisterUrl = json.getString("toRegisterUrl".toLowerCase());
            toLoginUrl = json.getString("toLoginUrl".toLowerCase());
            phoneStatusReportUrl = json.getString("phonestatusreporturl".toLowerCase());
            return true;
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    /**
     * Runs every listener on the calling thread while holding the list's lock.
     */
    private void notifyListeners()
    {
        synchronized (listeners)
        {
            for (NoticeListener listener : listeners)
            {
                listener.onNoticeChanged(this);
            }
        }
    }

    /**
     * Example: jsonFileName "a.json" gives the URL Config.settingsUrl + "a.json".
     */
    public final void fetch(Activity activity, String jsonFileName)
    {
        // loaded stays false until a later onResult parses all the keys successfully.
        loaded = false;

        // 下載設定json檔
        HttpFetchTask task = new HttpFetchTask(activity, this);
        String url = Config.settingsUrl + jsonFileName;
        task.execute(url, null, null);
    }

    /**
     * 解析下載回來的json字串，鍵名不符時改用小寫鍵名解析
     */
    @Override
    public final void onResult(String result)
    {
        JSONObject json = null;

        try
        {
            // getString throws JSONException for any missing key, which sends control to the
            // lowercase retry below.
            json = new JSONObject(result);
            advUrl = json.getString("advUrl");
            noticeUrl = json.getString("noticeUrl");
            toMycardBillingUrl = json.getString("toMycardBillingUrl");
            toMycardIngameUrl = json.getString("toMycardIngameUrl");
            productItemPriceUrl = json.getString("productItemPriceUrl");
            mycardBillingServiceList = json
                            .getString("mycardBillingServiceList");
            mycardInGame3_1 = json.getString("mycardInGame3_1");
            toRegisterUrl = json.getString("toRegisterUrl");
            toLoginUrl = json.getString("toLoginUrl");
            loaded = true;

            ProgressManager.getInstance().dismissProgress();
            notifyListeners();
        }
        catch (JSONException ex)
        {
            // 改用小寫鍵名解析
            if (parseUrls(json))
            {
                // Listeners hear about the data only when one of the two key sets parses fully; a
                // failed retry stays silent.
                loaded = true;
                notifyListeners();
            }
        }
        catch (Exception ex)
        {
            // Non-JSON failures are reported against the current main activity, and listeners are
            // not notified.
            BillingException.reportError(
                            PiwiBillingMainActivity.currentActivity,
                            "taskCompletionResult", ex.getLocalizedMessage());
        }
        finally
        {
            ProgressManager.getInstance().dismissProgress();
        }
    }

    public final void addListener(NoticeListener listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }

    public final String getAdvUrl()
    {
        return advUrl;
    }

    public final String getNoticeUrl()
    {
        return noticeUrl;
    }

    public final String getToMycardBillingUrl()
    {
        return toMycardBillingUrl;
    }

    public final String getProductItemPriceUrl()
    {
        return productItemPriceUrl;
    }

    public final String getMycardBillingServiceList()
    {
        return mycardBillingServiceList;
    }

    public final String getMycardInGame3_1()
    {
        return mycardInGame3_1;
    }

    // fields
    /**
     * 開始下載時為false，取得網址資料後loaded會是true
     */
    private boolean loaded = false;

    private String advUrl;
    private String noticeUrl;
    private String toMycardBillingUrl;
    private String productItemPriceUrl;
    private String mycardBillingServiceList;
    private String mycardInGame3_1;
    private String toRegisterUrl;
    private String toLoginUrl;
    private String phoneStatusReportUrl;

    private String toMycardIngameUrl;

    /**
     * Guarded by its own monitor; every access synchronizes on this list.
     */
    private List<NoticeListener> listeners = new ArrayList<NoticeListener>();

    public final void clearListeners()
    {
        synchronized (listeners)
        {
            listeners.clear();
        }
    }
}
