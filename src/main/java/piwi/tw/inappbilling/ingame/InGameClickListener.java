/*
 * On a click, opens InGameMainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the billing
 * activity, so the in-game screen replaces it.
 */
package piwi.tw.inappbilling.ingame;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class InGameClickListener implements View.OnClickListener
{
	private final Context context;

	final PiwiBillingMainActivity activity;

	InGameClickListener(PiwiBillingMainActivity activity, Context context)
	{
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final void onClick(View v)
	{
		try
		{
			Intent intent = new Intent(context, InGameMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
