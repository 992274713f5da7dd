package com.albevex.base.gcm;

import com.albevex.base.app.ApplicationBase;
import com.onesignal.p;
import com.onesignal.t;

import org.json.JSONObject;

public final class OneSignalOpenHandler implements t.e {

    @Override
    public final void a(p result) {
        final JSONObject addData = result.a.d.d;
        if (addData != null) {
            try {
                if (!PushActions.getInstance().handleAction(ApplicationBase.appContext, addData, false)) {
                    PushActions.openDefaultActivity(ApplicationBase.appContext, addData);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }
}
