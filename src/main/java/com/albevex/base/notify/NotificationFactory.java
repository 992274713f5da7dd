/*
 * Builds Notification objects from a NotificationSpec. At class load a strategy is picked by SDK
 * level: JellyBeanStrategy uses Notification.Builder and can add big-text styling, and
 * LegacyStrategy goes through NotificationBuilder. The spec gathers title, text, intents and a
 * template Notification whose fields the strategies copy. Calling build() on the spec hands it to
 * the static strategy.
 */
package com.albevex.base.notify;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public final class NotificationFactory
{
	private static NotificationStrategy strategy;

	/**
	 * Runs once when the class loads, so every spec is built by the same strategy for the life of
	 * the process.
	 */
	static
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			strategy = new JellyBeanStrategy();
		}
		else
		{
			strategy = new LegacyStrategy();
		}
	}

	static final class JellyBeanStrategy implements NotificationStrategy
	{
		private Notification.Builder builder;

		@SuppressWarnings("deprecation")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public final Notification buildWith(final NotificationSpec spec)
		{

		    // A new builder is made on each call. Ticker, icon, delete intent and defaults come
		    // from the spec's template notification, and auto-cancel is taken from its
		    // FLAG_AUTO_CANCEL bit.
		    builder = new Notification.Builder(spec.context);
		
		    builder.setContentTitle(spec.title)
				.setContentText(spec.text)
					.setTicker(spec.notification.tickerText)
						.setSmallIcon(spec.notification.icon, spec.notification.iconLevel)
							.setContentIntent(spec.contentIntent)
								.setDeleteIntent(spec.notification.deleteIntent)
									.setAutoCancel((spec.notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
										.setLargeIcon(spec.largeIcon).setDefaults(spec.notification.defaults);

    		// Only BigTextStyleSpec is handled here. The summary line is set only when
    		// summaryEnabled is true.
    		if ((spec.style != null))
    		{
    			if (spec.style instanceof NotificationSpec.BigTextStyleSpec)
    			{
    				NotificationSpec.BigTextStyleSpec bigTextSpec = (NotificationSpec.BigTextStyleSpec) spec.style;
    				Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder).setBigContentTitle(bigTextSpec.bigTitle)

    				.bigText(bigTextSpec.bigText);
    				if (bigTextSpec.summaryEnabled)
    				{
    					bigTextStyle = bigTextStyle.setSummaryText(bigTextSpec.summary);
    				}
    			}
    		}

			return builder.build();
		}
		
	}

	static final class LegacyStrategy implements NotificationStrategy
	{
		@SuppressWarnings("deprecation")
		@Override
		public final Notification buildWith(final NotificationSpec spec)
		{

			// Reads only the context, content intent, title, text and flags from the spec. The
			// ticker reuses the text, and auto-cancel is always on.
			final Notification notification = new NotificationBuilder(spec.context)
					.applyIntent(NotificationBuilder.NotificationFlags.AUTO_CANCEL, spec.contentIntent)
						.setTicker(spec.text).setTitleAndText(spec.title, spec.text)
							.build();

			// Any positive value of flags, not a particular bit, adds FLAG_HIGH_PRIORITY.
			if (spec.flags > 0)
			{
				notification.flags |= Notification.FLAG_HIGH_PRIORITY;
			}

			return notification;
		}

	}

	interface NotificationStrategy
	{

		abstract public Notification buildWith(final NotificationSpec spec);


	}


	public final static class NotificationSpec
	{
		CharSequence title;

		CharSequence text;

		PendingIntent contentIntent;

		Notification notification;

		int flags;

		Context context;

		Bitmap largeIcon;

		StyleSpec style;

		/**
		 * The template starts with its timestamp set to now, audioStreamType -1 and no extra
		 * flags.
		 */
		public NotificationSpec(final Context context)
		{
			this.notification = new Notification();
			this.context = context;
			this.notification.when = System.currentTimeMillis();
			this.notification.audioStreamType = -1;
			this.flags = 0;
		}

		public final NotificationSpec setIcon(final int iconResId)
		{
			notification.icon = iconResId;
			return this;
		}

		public final NotificationSpec setTitle(CharSequence title)
		{
			title = truncate(title);
			this.title = title;
			return this;
		}

		public final NotificationSpec setText(CharSequence text)
		{
			text = truncate(text);
			this.text = text;
			return this;
		}

		public final NotificationSpec setContentIntent(PendingIntent contentIntent)
		{
			this.contentIntent = contentIntent;
			return this;
		}

		public final NotificationSpec setDeleteIntent(PendingIntent intent)
		{
			this.notification.deleteIntent = intent;
			return this;
		}

		public final NotificationSpec setTicker(CharSequence tickerText)
		{
			tickerText = truncate(tickerText);
			this.notification.tickerText = tickerText;
			return this;
		}

		public final NotificationSpec clearLargeIcon()
		{
			largeIcon = null;
			return this;
		}

		public final NotificationSpec setAutoCancel()
		{
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			return this;
		}

		public final NotificationSpec setDefaults()
		{
			notification.defaults = Notification.DEFAULT_ALL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			return this;
		}

		public final NotificationSpec setStyle(StyleSpec spec)
		{
			// Passing the style already held returns at once. For a new style, the owner is set to
			// this spec, and the inner setStyle call then stops at this identity check.
			if (this.style != spec)
			{
				this.style = spec;
				if (this.style != null && style.owner != this)
				{
					style.owner = this;
					if (style.owner != null)
					{
						style.owner.setStyle(style);
					}
				}
			}
			return this;
		}

		public final Notification build()
		{
			return strategy.buildWith(this);
		}
		public static abstract class StyleSpec
		{
			NotificationSpec owner;

			CharSequence bigTitle;

			CharSequence summary;

			boolean summaryEnabled = false;

		}
		// Truncating notification text to 5K chars
		private static CharSequence truncate(CharSequence text)
		{
			// Example: a 6000-character title keeps its first 5120 characters. Null and shorter
			// text pass through unchanged.
			if(text != null && text.length() > 5120)
			{
				text = text.subSequence(0,5120);
			}

			return text;
		}

		public static final class BigTextStyleSpec extends StyleSpec
		{

			CharSequence bigText;

			public final BigTextStyleSpec setBigText(CharSequence text)
			{
				bigText = text;
				return this;
			}

		}
	}
}
