/*
 * On a click, finds the ID and password fields of InGameMainActivity by resource name and passes
 * their text, along with the activity's result, to submitCard. A JSONException from that call is
 * reported with a message prefixed 擷取ingame資訊錯誤.
 */
package piwi.tw.inappbilling.ingame;

import android.view.View;
import android.widget.EditText;

import org.json.JSONException;

import piwi.tw.inappbilling.util.error.BillingException;

final class LoginClickListener implements View.OnClickListener
{
    final InGameMainActivity activity;

    LoginClickListener(InGameMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        int edtId = piwi.tw.inappbilling.util.ResourceIds.getViewId(activity, "edtID");
        EditText edtID = (EditText) activity.findViewById(edtId);

        int edtPwd = piwi.tw.inappbilling.util.ResourceIds.getViewId(activity, "edtPWD");
        EditText edtPWD = (EditText) activity.findViewById(edtPwd);

        try
        {
            InGameMainActivity.submitCard(activity, activity.result, edtID.getText().toString(), edtPWD.getText().toString());
        }
        catch (JSONException e)
        {
            BillingException.reportError(activity, "InGameMainActivity", "擷取ingame資訊錯誤：" + e.getLocalizedMessage());
        }
    }
}
