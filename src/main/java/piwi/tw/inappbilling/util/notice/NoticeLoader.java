/*
 * A listener that, once NoticeData has its URLs, downloads the page at the notice URL and shows a
 * progress dialog over the current main activity. The download result goes to a new
 * BillingResultCallback on each notification. Any exception while starting the task or showing
 * progress is reported through BillingException under the tag "startLoad".
 */
package piwi.tw.inappbilling.util.notice;

import android.app.Activity;

import piwi.tw.inappbilling.ingame.PiwiBillingMainActivity;
import piwi.tw.inappbilling.util.BillingResultCallback;
import piwi.tw.inappbilling.util.HttpFetchTask;
import piwi.tw.inappbilling.util.ProgressManager;
import piwi.tw.inappbilling.util.error.BillingException;

/**
 * 下載公告資料
 * 
 */
public final class NoticeLoader implements NoticeListener
{
    @Override
    public final void onNoticeChanged(Notice item)
    {
        // Notices of any other type are ignored.
        if (item instanceof NoticeData)
        {
            NoticeData noticeData = (NoticeData) item;
            BillingResultCallback callback = new BillingResultCallback();
            Activity activity = PiwiBillingMainActivity.currentActivity;

            try
            {
                HttpFetchTask task = new HttpFetchTask(activity, callback);
                task.execute(noticeData.getNoticeUrl(), null, null);

                // 建立進度顯示的view
                ProgressManager progressManager = ProgressManager.getInstance();
                String title = "\u8acb\u7a0d\u5f8c";
                String message = "\u8b80\u53d6\u516c\u544a\u8cc7\u8a0a...";
                // The progress dialog is shown after the task has been started, so an exception
                // from execute skips it.
                progressManager.showProgress(activity, title, message);
            }
            catch (Exception ex)
            {
                BillingException.reportError(activity, "startLoad",
                                ex.getLocalizedMessage());
            }
        }
    }
}
