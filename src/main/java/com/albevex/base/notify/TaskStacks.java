/*
 * Starts an intent on top of the parent chain of a given activity class, so that Back steps
 * through the parents. TaskStackBuilder reads that chain from the manifest.
 */
package com.albevex.base.notify;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class TaskStacks
{

	public static void startWithBackStack(final Context context, final Class<? extends Activity> parentActivityClass, final Intent intent)
	{
		TaskStackBuilder builder = TaskStackBuilder.create(context); 
		
		builder.addParentStack(parentActivityClass);
		builder.addNextIntent(intent);
		builder.startActivities();
		
	}

	

}
