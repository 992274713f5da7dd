/*
 * Decides when to ask the user for an app rating, and shows the dialog that records the answer.
 * showRatingPrompt counts requests in preferences and starts RatingDialogActivity. It does so only
 * when no final answer is stored, an activity is available, the market check passes, and the count
 * is a multiple of 15. showRatingDialog stores the user's choice under "RATING", which the next
 * showRatingPrompt call reads.
 */
package com.albevex.base.notify;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.albevex.base.R;
import and.p2l.lib.ui.RatingDialogActivity;
import com.albevex.core.util.ActivityRegistry;
import com.albevex.core.util.AppInfo2;
import com.albevex.core.util.AppPreferences;
import com.albevex.core.util.MarketLauncher;

public final class RatingPrompt
{
	/** Whether the rating prompt may be shown at all. */
	public static boolean enabled = true;

	/**
	 * the rating requests are made every 15 requests, so if the user doesn't
	 * choose 'rate now', try again later
	 */
	public static boolean showRatingPrompt(final Context context)
	{
		// The counter is raised before any check, so calls that show nothing still count toward
		// the next multiple of 15.
		AppPreferences.getInstance().incrementCounter("REQUESTED_RATING_COUNTER");

		final String rating = AppPreferences.getInstance().getString("RATING");

		boolean showable = !rating.equals("never") && !rating.equals("already_rated");

		if (showable)
		{
			showable &= ActivityRegistry.isAvailable(context);

			if (showable)
			{
				showable &= MarketLauncher.isMarket("androidMarket");
			}

			if (showable)
			{
				long curCounter = AppPreferences.getInstance().getInt("REQUESTED_RATING_COUNTER");

				// Example: a count of 30 shows the prompt and 31 does not. The enabled switch can
				// block it even on a multiple.
				showable = curCounter % 15 == 0 && enabled;
			}
			if (showable)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(context, RatingDialogActivity.class);
				context.startActivity(intent);
			}
		}
		return showable;
	}

	public static void showRatingDialog(final Activity activity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		final String packageName = AppInfo2.getPackageName(activity);
		// "Ok" stores "already_rated" and opens the market. "Remind me later" stores
		// "remind_later", which keeps later prompts possible. Each button finishes the activity.
		builder.setMessage(activity.getString(R.string.rateus_utils_message))
				.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{
						@Override
						public final void onClick(final DialogInterface dialog, final int which)
						{
							AppPreferences.getInstance().putString("RATING", "already_rated");
							MarketLauncher.openMarket(activity, packageName);
							dialog.dismiss();
							activity.finish();
						}
					}).setNeutralButton("Remind me later", new DialogInterface.OnClickListener()
					{
						@Override
						public final void
								onClick(final DialogInterface dialog, final int which)
						{
							AppPreferences.getInstance().putString("RATING", "remind_later");
							dialog.dismiss();
							activity.finish();
						}
					});

		// The "No, Thanks" option, which stores "never", is offered only when the package check
		// passes.
		if (AppInfo2.verifyPackageName(activity))
		{
			builder.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener()
			{
				@Override
				public final void onClick(final DialogInterface dialog, final int which)
				{
					AppPreferences.getInstance().putString("RATING", "never");
					dialog.cancel();
					activity.finish();
				}
			});
		}

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

		// The time of showing is saved under "RATE_US_LS" right after the dialog appears.
		long lastShownTS = System.currentTimeMillis();
		AppPreferences.getInstance().putLong("RATE_US_LS", lastShownTS);
	}
}
