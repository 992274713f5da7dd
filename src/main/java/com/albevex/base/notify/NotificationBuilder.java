/*
 * Wraps NotificationCompat.Builder in a chainable API: each setter writes to the builder and
 * returns this. A notification is then either built or posted through one NotificationManager
 * shared by all instances. The static cancel helpers use that same manager.
 */
package com.albevex.base.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public final class NotificationBuilder
{
	public static final class NotificationFlags
	{
		public static final int AUTO_CANCEL = 1;
		public static final int ONGOING = 2;

		private static final int[] VALUES = new int[]{AUTO_CANCEL, ONGOING};

		protected NotificationFlags()
		{
		}

	}

	/**
	 * The manager is fetched once, from the first context passed in, and reused by every instance.
	 */
	private static NotificationManager manager;

	private NotificationCompat.Builder  builder;

	public NotificationBuilder(Context ctx)
	{
		initManager(ctx);
		builder = new NotificationCompat.Builder(ctx);
	}

	/**
	 * The flag is compared for equality. ONGOING or AUTO_CANCEL each set one behaviour, and a
	 * combined value such as 3 sets neither. The content intent is always set.
	 */
	public final NotificationBuilder applyIntent(final int flag, final PendingIntent intent)
	{

        builder.setContentIntent(intent);

		if(flag == NotificationFlags.ONGOING)
		{
			builder.setOngoing(true);
		}
		else if(flag == NotificationFlags.AUTO_CANCEL)
		{
			builder.setAutoCancel(true);
		}

		return this;
	}

	public final NotificationBuilder setSmallIcon(final int iconResId)
	{
		builder.setSmallIcon(iconResId);
		return this;
	}

	public final NotificationBuilder setTicker(final CharSequence tickerText)
	{
		builder.setTicker(tickerText);
		return this;
	}

	public final NotificationBuilder setWhen(final long when)
	{
		builder.setWhen(when);
		return this;
	}

	public final NotificationBuilder setTitleAndText(final CharSequence title, final CharSequence text)
	{
		builder.setContentTitle(title);
		builder.setContentText(text);
		return this;
	}

	public final NotificationBuilder setStyle(final NotificationCompat.InboxStyle style)
	{
	    builder.setStyle(style);
		return this;
	}

	public final NotificationBuilder addAction(final int iconId, final CharSequence title, PendingIntent intent)
	{
		builder.addAction(iconId, title, intent);
		return this;
	}

	@SuppressWarnings("deprecation")
	public final void notifyWithId(final int requestId)
	{
        manager.notify(requestId, builder.build());
	}

    @SuppressWarnings("deprecation")
    public final Notification build()
	{
	    return builder.build();
	}

	private static void initManager(final Context ctx)
	{
		if (manager == null)
		{
			manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	public static void cancelDefault(Context ctx)
	{
		initManager(ctx);
		// Removes only the notification posted with id 0.
		manager.cancel(0);
	}

	public static void cancelAll(Context ctx)
	{
		initManager(ctx);
		manager.cancelAll();
	}

}
