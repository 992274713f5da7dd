/*
 * Lists location summaries from LocationSummaryQuery and lets the user drill down through them.
 * getMode reads the viewType of the query's source entry, or 1 when there is none, and that mode
 * drives everything here. In mode 1 the loader groups rows by country under headers with summed
 * counts, ordered by key with unsupported countries last. In modes 2 and 3, rows are appended
 * ungrouped and there is no header holder. A click either reopens LocationsActivity with the
 * clicked entry narrowed to viewType 2 or 3, or opens LocationContactsActivity, and the adapter
 * blanks entry fields by mode before binding.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.entry.LocationEntry;
import and.p2l.lib.provider.query.LocationSummaryQuery;
import and.p2l.lib.ui.helper.LocationCountHolder;
import and.p2l.lib.utils.UiUtils;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.albevex.base.cursor.CursorSource;
import com.albevex.base.cursor.HeaderCursorLoader;
import com.albevex.base.ui.ListItemHolder;
import com.albevex.common.utils.MapHelper;
import com.albevex.libs.resolvenumbers.CountryCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * A ListFragment for displaying locations; the top level is grouped by country.
 */
public final class LocationsFragment extends BaseListFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The query is created first, because getMode, the loader and the adapter all read
        // listController.query and its source.
        listController.query = new LocationSummaryQuery();
        applyIntentExtras();
        adapter = new LocationAdapter(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public final int getLoaderId() {
        // Not 0 like ContactsFragment: both restart through the home activity's loader manager,
        // where two loaders with one id replace each other.
        return 1;
    }

    @Override
    protected final int getEmptyMessageResId() {
        return R.string.no_entries_locations;
    }

    @Override
    protected final int getEmptyIconResId() {
        return R.drawable.ks_empty_contacts;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // In modes 2 and 3 the action bar shows the source location's name; in mode 1 the activity
        // keeps its own title.
        if (listController.query != null && listController.query.source != null) {
            LocationEntry inputObj = ((LocationEntry) listController.query.source);
            if (inputObj != null && (inputObj.viewType == 3 ||
                    inputObj.viewType == 2)) {
                String title = inputObj.getLocationName();
                ((BaseAppActivity) getActivity()).setActionBarTitle(title);
            }
        }
        return rootView;
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        // readItem turns the clicked cursor row into a LocationEntry, which is then modified and
        // sent on as the next screen's source.
        Cursor cursor = (Cursor) adapter.getItem(position);
        LocationEntry locationEntryClicked = (LocationEntry) listController.query.readItem(cursor);
        //Show list of contacts or locations depending on the item.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        LocationEntry inputObj = ((LocationEntry) listController.query.source);
        // Contacts are shown when the source is already at viewType 3, or when the clicked
        // location has exactly one district and one city, so there is nothing left to narrow.
        // Example: an entry with totalDistricts "1" and totalCities "1" opens
        // LocationContactsActivity even from mode 1.
        if ((inputObj != null && inputObj.viewType == 3) ||
                (locationEntryClicked.totalDistricts.equals("1") && locationEntryClicked.totalCities.equals("1"))) {
            intent.setClass(getActivity(), LocationContactsActivity.class);
        } else {
            // Set the object to get locations again.
            intent.setClass(getActivity(), LocationsActivity.class);
            // From mode 2, or for an entry with a single district, the next level is viewType 3
            // with city cleared; otherwise it is viewType 2 with city and district cleared.
            // Example starting in mode 1: totalDistricts "4" leads to viewType 2, a click there
            // leads to 3, and a click in 3 opens contacts.
            if ((inputObj != null && inputObj.viewType == 2) ||
                    locationEntryClicked.totalDistricts.equals("1")) {
                locationEntryClicked.city = "";
                locationEntryClicked.viewType = 3;
            } else {
                locationEntryClicked.city = "";
                locationEntryClicked.district = "";
                locationEntryClicked.viewType = 2;
            }
        }
        try {
            // If serialization throws, the extra is left out and the activity still starts,
            // without a source location.
            intent.putExtra("LocationObject", locationEntryClicked.toJson().toString());
        } catch (Exception ex) {
        }
        ((BaseAppActivity) getActivity()).startActivity(intent);
        final ListView listView;
        listView = getListView();
        // The tapped row is marked checked after the next screen has been requested.
        listView.setItemChecked(position, true);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * View type of the source location, or 1 when there is no source location.
     *
     * @return the mode
     */

    public final int getMode() {
        LocationEntry obj = (LocationEntry) listController.query.source;
        if (obj == null) return 1;
        return obj.viewType;
    }

    @Override
    protected final ListItemHolder createHeaderHolder() {
        // Only mode 1 has country section headers, so the other modes get no header holder.
        return getMode() != 1 ? null : super.createHeaderHolder();
    }

    @Override
    public final synchronized Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Header positions are passed only in mode 1, matching createHeaderHolder.
        return new HeaderCursorLoader(getActivity(), listController.query.getProjection(), null, getMode() == 1 ? headerPositions : null, getAdPositions()) {
            @Override
            protected final void fillFromSource() {
                ArrayList<String[]> result = CursorSource.mergeCursors(false, null, null, listController.query);
                Map<String, CountryGroup> countryGroups = new HashMap<>();

                for (String[] row : result) {
                    // Modes 2 and 3 append each row as it is, with no section label, and skip the
                    // grouping below.
                    if (getMode() != 1) {
                        //No grouping required. Add it directly.
                        appendRow(row, null);
                        continue;
                    }

                    // Column 4 holds the country name; column 5 holds the row's count, which is
                    // parsed below and summed per group.
                    String country = row[4];

                    //Check if the list of supported countries has this country.
                    CountryCodes numberHelper = CountryCodes.getInstance();
                    boolean isSupportedCountry = false;
                    // A country counts as supported only if its name maps to a dial code that maps
                    // back to a name in CountryCodes; null, "Others" and unmapped names all fall
                    // into "Other Countries".
                    if (country != null && !country.equalsIgnoreCase("Others")) {
                        String dialCode = numberHelper.nameToDialCode.get(country);
                        isSupportedCountry = numberHelper.dialCodeToName.containsKey(dialCode);
                    }

                    //Group by country. All unsupported countries are placed together.
                    if (!isSupportedCountry)
                        country = "Other Countries";

                    CountryGroup group = countryGroups.get(country);
                    if (group == null) {
                        group = new CountryGroup();
                        group.count = 0;
                        group.entries = new ArrayList<>();
                        countryGroups.put(country, group);
                    }

                    // Example: two rows for Germany with counts 3 and 5 give the group a count of
                    // 8; Integer.parseInt throws on a non-numeric count.
                    group.count += Integer.parseInt(row[5]);
                    group.entries.add(row);
                }

                if (getMode() == 1) {
                    // Removing and re-adding "Other Countries" is what places that group last, and
                    // this depends on the map from sortByKey iterating in insertion order.
                    Map<String, CountryGroup> countryGroupHash = MapHelper.sortByKey(countryGroups);
                    //put the unsupported countries at the end.
                    CountryGroup cg = countryGroupHash.remove("Other Countries");
                    if (cg != null) {
                        countryGroupHash.put("Other Countries", cg);
                    }

                    Set<Entry<String, CountryGroup>> set = countryGroupHash.entrySet();
                    for (Entry<String, CountryGroup> e : set) {
                        String label = e.getKey();
                        CountryGroup cg1 = e.getValue();
                        if (cg1 == null) continue;

                        //The first row of each group carries the section header.
                        boolean first = true;
                        Iterator<String[]> iterator = cg1.entries.iterator();
                        while (iterator.hasNext()) {
                            String[] row = iterator.next();
                            // The key "UNKNOWN" is displayed as "Unknown"; the map key itself is
                            // not changed.
                            if (label.equals("UNKNOWN")) {
                                label = "Unknown";
                            }

                            String sectionHeader = null;
                            if (first) {
                                // Example: the first row of a Germany group with count 8 gets "
                                // ,Germany  ( 8 ), "; every later row in the group gets null.
                                sectionHeader = " ," + label + "  ( " + cg1.count + " ), ";
                                first = false;
                            }
                            appendRow(row, sectionHeader);
                        }
                    }
                }
            }
        };
    }

    // ------------------------------------------------------
    // POJOs
    // ------------------------------------------------------

    public final class CountryGroup implements Comparable {
        /**
         * The rows of one country group, in the order the query returned them.
         */
        ArrayList<String[]> entries;
        /**
         * Sum of the group's column-5 counts, shown in its section header.
         */
        Integer count;

        @Override
        public final int compareTo(Object obj) {
            // Groups compare by their total count alone, so two groups with equal totals compare
            // as equal.
            CountryGroup other = (CountryGroup) obj;
            return this.count.compareTo(other.count);
        }
    }

    // ------------------------------------------------------
    // Adapters
    // ------------------------------------------------------
    private final class LocationAdapter extends HeaderCursorAdapter {
        public LocationAdapter(Context context) {
            super(context);
        }

        @Override
        public final int getItemLayoutResId() {
            return R.layout.list_item_locations;
        }

        @Override
        public final void bindItemContent(View view, Cursor cursor) {
            Object tag = view.getTag();
            if (tag instanceof LocationCountHolder) {
                LocationCountHolder holder = (LocationCountHolder) tag;
                // The entry read here is changed before binding: fields are blanked so that the
                // holder shows only the levels that matter in the current mode.
                LocationEntry locEntry = (LocationEntry) listController.query.readItem(cursor);

                int mode = getMode();
                // Mode 1 keeps the broadest filled level. With a state, it clears city, district
                // and country; otherwise, with a district, it clears city and country; otherwise,
                // with a city, it clears only country.
                if (mode == 1) {
                    if (UiUtils.hasValue(locEntry.state)) {
                        locEntry.city = "";
                        locEntry.district = "";
                        locEntry.country = "";
                    } else if (UiUtils.hasValue(locEntry.district)) {
                        locEntry.city = "";
                        locEntry.country = "";
                    } else if (UiUtils.hasValue(locEntry.city)) {
                        locEntry.country = "";
                    }
                } else if (mode == 2) {
                    // Mode 2: a row with a district drops state and country, and keeps city only
                    // when that district has exactly one city; a row without a district drops
                    // city, and drops country when a state is set.
                    if (!locEntry.district.equals("")) {
                        if (!locEntry.totalCities.equals("1")) {
                            locEntry.city = "";
                        }
                        locEntry.state = "";
                        locEntry.country = "";
                    } else {
                        locEntry.city = "";
                        if (!locEntry.state.equals("")) {
                            locEntry.country = "";
                        }
                    }
                } else if (mode == 3) {
                    // Mode 3: a row with a city keeps only the city; a row without a city drops
                    // country when a state is set.
                    if (locEntry.city.equals("")) {
                        if (!locEntry.state.equals("")) {
                            locEntry.country = "";
                        }
                    } else {
                        locEntry.district = "";
                        locEntry.state = "";
                        locEntry.country = "";
                    }
                }

                holder.bind(locEntry, cursor.getPosition());
            }
        }

        @Override
        public final Object createViewTag(View view) {
            return new LocationCountHolder(view);
        }
    }

}
