/*
 * Handles taps on the action list. The tapped item is read from the activity's adapter, and its
 * type picks the path. Type 1 opens the target URL in WebViewActivity. Type 2 first sends a report
 * request built from the activity's bundle query, IMEI and item title, then launches the target
 * package or, if it is not installed, its store page. Other types do nothing. The listener reads
 * the activity's fields directly, so the activity must set the adapter and report URL before any
 * taps arrive.
 */
package piwi.tw.inappbilling.ingame;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.elvelix.android.util.text.TextLoadTask;
import com.elvelix.android.util.executor.TaskExecutor;

import java.net.MalformedURLException;
import java.net.URL;

import piwi.tw.inappbilling.action.ActionItem;
import piwi.tw.inappbilling.util.WebViewActivity;

final class ActionItemClickListener implements AdapterView.OnItemClickListener
{
	final PiwiBillingMainActivity activity;

	ActionItemClickListener(PiwiBillingMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
	{
		ActionItem actionItem = (ActionItem) (activity.actionAdapter.getItem(position));

		if (actionItem.getType() == 1)
		{
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("url", actionItem.getTarget());
			activity.startActivity(intent);
		} else if (actionItem.getType() == 2)
		{
			// Report
			try
			{
				// actionReportUrl comes first, and the bundle query adds "?" only when there are
				// params, so appendImeiAndTitle picks "?" or "&" from what is already there.
				String request = String.format("%s%s", activity.actionReportUrl, activity.buildBundleQuery("UTF-8"));
				request = activity.appendImeiAndTitle(request, actionItem, "UTF-8");
				URL[] urls = { new URL(request) };
				// The report's response is ignored because the task gets a null callback; a
				// malformed URL is only logged, so the launch below still runs.
				TaskExecutor.execute(new TextLoadTask(null, "UTF-8"), urls);
			} catch (MalformedURLException ex)
			{
				Log.e("PiwiBillingMainActivity", "processActionType2 error", ex);
			}

			String target = actionItem.getTarget();
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(target);
			// A null launch intent means the package is not installed or has no launchable
			// activity.
			if (intent == null)
			{
				String targetPackage = actionItem.getTarget();
				try
				{
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + targetPackage)));
				} catch (ActivityNotFoundException anfe)
				{
					// The market: scheme fails when no store app handles it, so the web store page
					// is the fallback.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + targetPackage)));
				}
			} else
			{
				intent.putExtra("product", activity.product);
				intent.putExtra("userid", activity.userId);
				intent.putExtra("facextra", activity.facExtra);
				intent.putExtra("imei", activity.imei);

				activity.startActivity(intent);
			}
		}
	}
}
