/*
 * onCreate shows the image, builds the four Permission objects, wires the grant button and checks
 * states at once, so a user who has already granted everything goes straight on. The system's
 * answer to a request comes back through onRequestPermissionsResult, which re-checks every
 * permission. Permission objects are inner instances that reach the activity's views and context
 * directly.
 */
package com.albevex.base.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevex.base.R;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions the app needs. Each permission may have a card that shows its
 * name, description and whether it is granted; the grant button asks for all missing ones. Once
 * every permission is granted the next screen opens and this one finishes.
 */
public abstract class PermissionsActivity extends BaseActivity {

    /**
     * Request code that ties the system's answer back to requestMissingPermissions.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * Created by initPermissions; null before it runs.
     */
    protected Permission contactsPermission;
    protected Permission callLogPermission;
    protected Permission smsPermission;
    protected Permission receiveSmsPermission;

    /**
     * Activity opened once all permissions are granted.
     */
    public abstract Class<?> getNextActivityClass();

    /**
     * Image shown above the cards.
     */
    protected abstract int getDrawableResId();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_permissions;
    }

    /**
     * Creates the permission fields; subclasses call it first, then set up the cards.
     */
    protected void initPermissions() {
        contactsPermission = new Permission(Manifest.permission.READ_CONTACTS);
        // Both permissions must be granted for the call log entry to count as granted.
        callLogPermission = new Permission(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE);
        smsPermission = new Permission(Manifest.permission.READ_SMS);
        receiveSmsPermission = new Permission(Manifest.permission.RECEIVE_SMS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super sets the activity_permissions layout, which must exist before the views below are
        // looked up.
        super.onCreate(savedInstanceState);

        ((ImageView) findViewById(R.id.permissions_image)).setImageResource(getDrawableResId());
        // Runs after the image is set and before updateStates, so cards that subclasses set up in
        // their override get their first state.
        initPermissions();
        findViewById(R.id.permissions_grant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestMissingPermissions();
            }
        });

        // If everything is already granted, the next screen opens right away and this one
        // finishes.
        updateStates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // States are re-read from the system rather than from grantResults, so a partial grant
            // still updates every card.
            updateStates();
        }
    }

    private Permission[] getPermissions() {
        return new Permission[]{contactsPermission, callLogPermission, smsPermission,
                receiveSmsPermission};
    }

    /**
     * Shows each permission's state, and moves on when all are granted.
     */
    private void updateStates() {
        boolean allGranted = true;
        for (Permission permission : getPermissions()) {
            boolean granted = permission.isGranted();
            // Every card is updated, even after a missing permission has been found.
            permission.setState(granted ? 1 : 0);
            allGranted &= granted;
        }

        if (allGranted) {
            startActivity(new Intent(this, getNextActivityClass()));
            finish();
        }
    }

    private void requestMissingPermissions() {
        ArrayList<String> missing = new ArrayList<String>();
        for (Permission permission : getPermissions()) {
            // Names are checked one by one, so a group asks only for its members still missing:
            // with READ_CALL_LOG granted, only READ_PHONE_STATE is requested.
            for (String name : permission.names) {
                if (ContextCompat.checkSelfPermission(this, name) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(name);
                }
            }
        }
        // Nothing is requested when every name is already granted.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]),
                    REQUEST_PERMISSIONS);
        }
    }

    /**
     * One permission (or a group asked together) and its optional card.
     */
    protected final class Permission {
        final String[] names;

        /**
         * 1 when granted, 0 when not.
         */
        int state;

        View card;

        Permission(String... names) {
            this.names = names;
        }

        public void setup(int cardId, int nameResId, int descResId, int iconResId) {
            // The card is looked up in the activity's layout, so setup must run after the content
            // view is set.
            card = findViewById(cardId);
            ((TextView) card.findViewById(R.id.permission_name)).setText(nameResId);
            ((TextView) card.findViewById(R.id.permission_desc)).setText(descResId);
            ((ImageView) card.findViewById(R.id.permission_icon)).setImageResource(iconResId);
            // Re-applies the stored state, so a state set before the card existed is shown now.
            setState(state);
        }

        public void setState(int state) {
            this.state = state;
            // Without a card only the field changes; INVISIBLE keeps the check mark's space in the
            // layout.
            if (card != null) {
                card.findViewById(R.id.permission_granted)
                        .setVisibility(state == 1 ? View.VISIBLE : View.INVISIBLE);
            }
        }

        boolean isGranted() {
            for (String name : names) {
                // One name that is not granted makes the whole permission count as not granted.
                if (ContextCompat.checkSelfPermission(PermissionsActivity.this, name)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
    }
}
