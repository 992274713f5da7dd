/*
 * Content URIs for phone_details and its three grouped views, built from the provider's authority
 * when this class is first initialized. Every provider operation accepts the base URI. The city,
 * district and country_state URIs are matched only by query and getType, where query adds GROUP BY
 * city, district or country,state. Insert, update and delete throw IllegalArgumentException for
 * them.
 */
package and.p2l.lib.provider;

import android.net.Uri;

public final class PhoneDetailUris {

  public final static String phoneDetailsUriString = "content://" + ContentProviderCommon.authority + "/phone_details";
  public final static Uri phoneDetailsUri = Uri.parse(phoneDetailsUriString);

  public final static String cityUriString = phoneDetailsUriString + "/city";
  public final static Uri cityUri = Uri.parse(cityUriString);

  public final static String districtUriString = phoneDetailsUriString + "/district";
  public final static Uri districtUri = Uri.parse(districtUriString);

  public final static String countryStateUriString = phoneDetailsUriString + "/country_state";
  public final static Uri countryStateUri = Uri.parse(countryStateUriString);

}
