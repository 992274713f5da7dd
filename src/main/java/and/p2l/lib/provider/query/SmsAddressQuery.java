package and.p2l.lib.provider.query;

import android.provider.Telephony.Sms;

import and.p2l.lib.calls.ContactCache;

public final class SmsAddressQuery extends SmsQuery {

    @Override
    public final int getIdColumn() {
        return 11;
    }

    /**
     * The addresses on a group.
     */
    String[] addresses = null;

    @Override
    protected String getSelection(Object params) {
        String filterText = super.getSelection(params);
        // Without a number there is no IN clause, so no addresses are bound.
        addresses = null;
        if (params != null) {
            String number = (String) params;
            addresses = ContactCache.getPhoneGroup(number);
            // The IN clause is appended to the inbox-or-sent filter, and the group array also
            // serves as its selection args.
            filterText += " AND " + buildInClause(Sms.ADDRESS, addresses.length);
        }
        return filterText;
    }

    @Override
    protected String[] getSelectionArgs() {
        return addresses;
    }

}
