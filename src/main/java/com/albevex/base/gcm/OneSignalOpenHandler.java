package com.albevex.base.gcm;

import com.albevex.base.app.ApplicationBase;
import com.onesignal.p;
import com.onesignal.t;

import org.json.JSONObject;

public final class OneSignalOpenHandler implements t.e {

    @Override
    public final void a(p result) {
        final JSONObject additionalData = result.a.d.d;
        if (additionalData != null) {
            try {
                if (!PushActions.getInstance().handleAction(ApplicationBase.appContext, additionalData, false)) {
                    PushActions.openDefaultActivity(ApplicationBase.appContext, additionalData);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }
}
