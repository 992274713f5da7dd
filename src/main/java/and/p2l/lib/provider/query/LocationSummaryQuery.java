/*
 * Summarises contacts by location from the phone details provider, with one aggregate row per
 * group that holds its entry count and its counts of distinct districts and cities. The
 * LocationEntry from setSource picks the level: getDistinctColumns chooses both the grouping
 * columns and the content URI, and getSelection narrows the rows to the parent region. Because
 * getDistinctColumns replaces contentUri, it must run before the URI is read.
 */
package and.p2l.lib.provider.query;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;

import and.p2l.lib.entry.LocationEntry;
import and.p2l.lib.provider.PhoneDetailUris;

public final class LocationSummaryQuery extends ProviderQuery {

    public LocationSummaryQuery() {
        super();
        contentUri = PhoneDetailUris.phoneDetailsUri;
        projection = PROJECTION;
    }

    @Override
    public final int getIdColumn() {
        return 2;
    }

    @Override
    public void setSource(Object locationParams) {
        // Our source is a Bundle holding a LocationEntry as JSON
            Bundle extras = (Bundle) locationParams;
            // Build the query
            LocationEntry entry = new LocationEntry();
            if (extras != null) {
                String jsonLocationObject = extras.getString("LocationObject");
                try {
                    entry.fromJson(jsonLocationObject);
                } catch (Exception e) {
                }
            } else {
                // Without a Bundle viewType 1 applies, which groups by country and state with no
                // location filter.
                entry.viewType = 1;
            }
            this.source = entry;
    }

    @Override
    public final Object readItem(Cursor c) {
        LocationEntry summaryEntry = new LocationEntry();
        // "_id", "city", "district", "state", "country", "total_entries_for_location",
        // "total_districts", "total_cities"
        summaryEntry.city = c.getString(1);
        summaryEntry.district = c.getString(2);
        summaryEntry.state = c.getString(3);
        summaryEntry.country = c.getString(4);
        // The counts arrive as strings from the aggregate columns aliased in PROJECTION.
        summaryEntry.totalEntries = c.getString(5);
        summaryEntry.totalDistricts = c.getString(6);
        summaryEntry.totalCities = c.getString(7);
        return summaryEntry;
    }

    @Override
    protected String getSortOrder() {
        // Groups with the most entries come first, and ties are ordered by country.
        return "total_entries_for_location COLLATE NOCASE DESC" + "," + "country" + " ASC";
    }

    @Override
    protected String getDistinctColumns(Object params) {
        if (params != null) {
            LocationEntry locationScope = (LocationEntry) params;
            // viewType 3 lists cities and viewType 2 lists districts; any other value, or null
            // params, falls through to grouping by country and state.
            if (locationScope.viewType == 3) {
                contentUri = PhoneDetailUris.cityUri;
                return "city";
            } else if (locationScope.viewType == 2) {
                contentUri = PhoneDetailUris.districtUri;
                return "district";
            }
        }
        // otherwise group by country and state
        contentUri = PhoneDetailUris.countryStateUri;
        return "country" + "," + "state";
    }

    @Override
    protected String getSelection(Object params) {
        String selection = "isContact" + "='Y'";
        // limit results not to have error or not implemented
        selection += " AND " + "country" + "!='NOT SUPPORTED YET'";
        selection += " AND " + "country" + "!='COUNTRY CODE NOT VALID'";
        selection += " AND " + "country" + "!='INVALID INPUT'";
        selection += " AND " + "state" + "!='INVALID INPUT'";
        if (params != null) {
            LocationEntry locationScope = (LocationEntry) params;
            // Each level filters by its parents: viewType 3 with district D, state S and country C
            // yields only the cities of D, while viewType 2 needs just state and country.
            if (locationScope.viewType == 3) {
                String district = escapeSql(locationScope.district);
                String state = escapeSql(locationScope.state);
                String country = escapeSql(locationScope.country);
                selection += " AND " + "district" + "='" + district + "'";
                selection += " AND " + "state" + "='" + state + "'";
                selection += " AND " + "country" + "='" + country + "'";
            } else if (locationScope.viewType == 2) {
                String state = escapeSql(locationScope.state);
                String country = escapeSql(locationScope.country);
                selection += " AND " + "state" + "='" + state + "'";
                selection += " AND " + "country" + "='" + country + "'";
            }
        }
        return selection;
    }

    /**
     * The aliases defined here are the names getSortOrder uses, and readItem reads them as columns 5
     * to 7.
     */
    public static final String[] PROJECTION = {BaseColumns._ID, "city", "district", "state", "country", "count(*) as total_entries_for_location", "count(distinct " + "district" + ") as total_districts", "count(distinct " + "city" + ") as total_cities"};
}
