/*
 * Posts notifications through the system NotificationManager while the sender is enabled. Every
 * accepted post raises a counter. Each notification gets an id taken from the current time, and
 * one failed post is retried with reduced defaults. A single shared instance comes from
 * InstanceHolder.
 */
package com.albevex.base.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.SparseIntArray;

import java.util.concurrent.atomic.AtomicInteger;

public final class NotificationSender
{
	private final Object lock = new Object();

	private final AtomicInteger postCount = new AtomicInteger(0);

	private SparseIntArray pendingIds;

	private volatile boolean enabled = true;

	public static final class InstanceHolder
	{
		private static final NotificationSender INSTANCE = new NotificationSender();
	}

	public static NotificationSender getInstance()
	{
		return InstanceHolder.INSTANCE;
	}

	public NotificationSender()
	{
		this.pendingIds = new SparseIntArray();
	}

	public final void post(final Context context, final Notification notification)
	{
		if ((context == null) || (notification == null))
		{
			return;
		}

		// The counter also rises when posting is disabled. A null context or notification returns
		// before this point.
		postCount.incrementAndGet();
		if (enabled)
		{
			final NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The cast keeps the low 32 bits of the millisecond clock. A post in a different
			// millisecond adds a new notification, and one in the same millisecond replaces the
			// earlier one.
			final int id = (int) (System.currentTimeMillis());
			try
			{
				manager.notify(id, notification);
			}
			catch (SecurityException se)
			{
				// retry without vibration
				notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
				manager.notify(id, notification);
			}
		}
	}

}
