/*
 * Repeats every 1440 minutes, one day, and on each alarm fetches remote configuration only when
 * its message is "daily".
 */
package com.albevex.base.app;

import com.albevex.core.util.RemoteConfig;

public final class DailyAlarmTask extends BroadcastReceiverAlarm.AlarmTask {

	public DailyAlarmTask(String message) {
		super(message, 1440, 192838);
	}

	@Override
	public final void onAlarm(String message) {
		if (message.equals("daily")) {
			// Update remote configuration
			RemoteConfig remote = RemoteConfig.getInstance();
			remote.fetchConfig();
		}
	}

}
