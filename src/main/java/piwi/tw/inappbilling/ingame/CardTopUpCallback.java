/*
 * Submits a card top-up and shows its outcome. startTopUp shows a progress dialog and hands
 * accountId to HttpFetchTask, which calls onResult with the response text. onResult parses a JSON
 * object with an integer "result" and a string "msg", then shows msg in an alert titled 卡號儲值.
 */
package piwi.tw.inappbilling.ingame;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import piwi.tw.inappbilling.util.AlertHandler;
import piwi.tw.inappbilling.util.HttpFetchTask;
import piwi.tw.inappbilling.util.ProgressManager;
import piwi.tw.inappbilling.util.ResultCallback;
import piwi.tw.inappbilling.util.error.BillingException;

public final class CardTopUpCallback implements ResultCallback
{
    private String accountId;
    private Activity activity;

    public CardTopUpCallback(Activity activity, String accountId)
    {
        this.accountId = accountId;
        this.activity = activity;
    }

    public final void startTopUp()
    {
        // Progress is shown before the fetch starts. onResult dismisses it, after a parsed
        // response or a JSON error.
        ProgressManager.getInstance().showProgress(activity, "儲值中", "請稍後");
        HttpFetchTask fetchTask = new HttpFetchTask(activity, this);
        // accountId goes in the fetch task's first argument, the place where other callers pass a
        // URL.
        fetchTask.execute(accountId, null, null);
    }

    @Override
    public final void onResult(String result)
    {
        try
        {
            JSONObject resultJSON = new JSONObject(result);
            int topUpResult = resultJSON.getInt("result");
            String result_message = resultJSON.getString("msg");
            String title = "卡號儲值";

            // topUpSuccess
            if (topUpResult == 1)
            {
                // Only a result of exactly 1 counts as success. Any other value takes the failure
                // alert; for example, result 2 with msg "x" shows "x" with false.
                AlertHandler.showAlert(activity, title, result_message, true);
            }
            else
            //topUpfailure
            {
                AlertHandler.showAlert(activity, title, result_message, false);                
            }

            ProgressManager.getInstance().dismissProgress();
        } catch (JSONException error) {
            // Text that is not JSON, or a missing "result" or "msg" key, ends here, so no alert is
            // shown for that response.
            BillingException.reportError(activity, "InGameServerSideResult", error.getLocalizedMessage());
            ProgressManager.getInstance().dismissProgress();
        }
    }
}
