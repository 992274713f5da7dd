/*
 * Caches contact lookups for phone numbers: ids and names keyed by normalized number, names also
 * keyed by the raw number, photo URIs by contact id, groups of number spellings, and
 * raw-to-normalized conversions. Cache misses query ContactUtils.findContact through the
 * application context's resolver unless dbLookupDisabled is set. The id and name getters do not
 * store what the database returns; only putContactId and putContactName fill those maps.
 * normalizeNumber produces every normalized key.
 */
package and.p2l.lib.calls;

import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.utils.ContactUtils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;

import com.debug.log.DebugLogger;
import com.albevex.core.util.Logger;
import com.albevex.libs.resolvenumbers.CountryCodes;
import com.albevex.model.CountryInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/*
 * ContactCache caches contact ids, names, photo uris and normalized numbers.
 * Missing entries are looked up in the contacts database on demand.
 */
public final class ContactCache {
	/**
	 * When true, lookups answer only from the caches, and misses return 0 or an empty name; clearContacts
	 * resets it.
	 */
	public static boolean dbLookupDisabled = false; 
	public final static HashMap<String, Long> contactIdCache = new HashMap<String, Long>(200);
	public final static HashMap<String, String> contactNameCache = new HashMap<String, String>(200);
	/**
	 * Keyed by the number exactly as passed in; read by getRawContactName, hasContact and
	 * dumpNames.
	 */
	private final static HashMap<String, String> numberNameCache = new HashMap<String, String>(200);
	public final static HashMap<Long, Uri> photoUriCache = new HashMap<Long, Uri>(20);
	/**
	 * Maps a normalized number to every spelling seen for it, plus the normalized form itself.
	 */
	public static final HashMap<String, HashSet<String>> phoneGroups = new HashMap<String, HashSet<String>>(10); 
	/**
	 * Maps raw input to its normalized form; clearPhoneGroups empties it, but clearContacts does
	 * not.
	 */
	public static final HashMap<String, String> numbersCache = new HashMap<String, String>(200);
	
	/**
	 * Photo URIs, phone groups and normalized numbers survive this reset.
	 */
	public synchronized static void clearContacts(){
		dbLookupDisabled = false;
		contactIdCache.clear();
		contactNameCache.clear();
		numberNameCache.clear();
	}

	public static void putContactId(String number,Long contactId){
		number = normalizeNumber(number);
		// The first value wins and is never overwritten, so a changed id needs clearContacts first.
		if(!contactIdCache.containsKey(number)){
			contactIdCache.put(number, contactId);
		}
	}
	
	public static void putContactName(String number,String contactName){
		// The raw-keyed and normalized-keyed maps each keep the first name stored for their key.
		if(!numberNameCache.containsKey(number)){
			numberNameCache.put(number, contactName);
		}
		number = normalizeNumber(number);
		if(!contactNameCache.containsKey(number)){
			contactNameCache.put(number, contactName);
		}
	}
	
	
	public static Uri getPhotoUri(Long contactId,Context context){
		Uri photoUri = null;
		if(photoUriCache.containsKey(contactId)){
			photoUri = photoUriCache.get(contactId);
		}else{
			photoUri = queryPhotoUri(contactId,context);
			// Null results are cached as well, so a contact without a photo is queried only once;
			// none of this class's methods clears photoUriCache.
			photoUriCache.put(contactId, photoUri);
		}
		return photoUri;
	}
	/**
	 * The query only checks that the contact has a Photo data row; the URI returned is the
	 * contact's photo directory. The result is null when no row exists or the query fails.
	 */
	private static Uri queryPhotoUri(Long contactId,Context context){
		Uri baseContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		Uri contactPhotoUri = Uri.withAppendedPath(baseContactUri, Contacts.Photo.CONTENT_DIRECTORY);
		Cursor c = null;
		try {
		  String selection = Data.CONTACT_ID + "="
		      + contactId + " AND "
		      + Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
		 
		  c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
		      null,
		      selection,
		      null, 
		      null);
		  if (c == null) {
		    return null;
		  }
		 
		  if (!c.moveToFirst()){
			  return null;
		  }		   
		} catch (Exception e) {
		  DebugLogger.begin();
		  DebugLogger.log(e);
			e.printStackTrace();
			return null;
		} finally {
		  if (c != null) {
		    c.close();
		  }
		}
		return contactPhotoUri;
	}
	public synchronized static Long getContactId(String number){
		number = normalizeNumber(number);
		Long contactId = contactIdCache.get(number);
		if(contactId==null){			
			if(!dbLookupDisabled){
				Logger.log("getting contactId from Database");
				ContactUtils.ContactInfo contactInfo = ContactUtils.findContact(ApplicationMain.appContext.getContentResolver(),number);
				if(contactInfo!=null){
					contactId = contactInfo.contactId;
				}
			}
		}
		// Callers get 0 instead of null for an unknown number.
		if (contactId==null){
			contactId = new Long(0);
		}
		return contactId;
	}
	
	/**
	 * A raw number already in numberNameCache counts as a contact even if its stored name is
	 * empty. Otherwise the raw number is looked up in the database and must match the found number
	 * exactly, with a non-zero id.
	 */
	public static synchronized boolean hasContact(String number){
		if(!numberNameCache.containsKey(number)){
			boolean isContact = false;
			if(!dbLookupDisabled){
				Logger.log("getting contactInfo from Database");
				ContactUtils.ContactInfo contactInfo = ContactUtils.findContact(ApplicationMain.appContext.getContentResolver(),number);
				if(contactInfo!=null){
					if(contactInfo.contactId!=null&&contactInfo.contactId!=0&&number.equals(contactInfo.number)){
						isContact = true;
					}
				}
			}
			return isContact;
		}
		return true;
	}
	
	/**
	 * With raw set, the cache key and the database query both use the number as given; otherwise
	 * both use the normalized number. The result is never null.
	 */
	private static String lookupName(String number, boolean raw){
		String contactName = null;
		if(raw){
			contactName = numberNameCache.get(number);
		}else{
			number = normalizeNumber(number);
			contactName = contactNameCache.get(number);
		}
		if(contactName==null){			
			if(!dbLookupDisabled){
				Logger.log("getting contactName from Database");
				ContactUtils.ContactInfo contactInfo = ContactUtils.findContact(ApplicationMain.appContext.getContentResolver(),number);
				if(contactInfo!=null){
					contactName = contactInfo.displayName;
				}
			}
		}
		if (contactName==null){
			contactName = "";
		}
		return contactName;
	}
	
	public synchronized static String getContactName(String phoneNumber){		
		return lookupName(phoneNumber, false);
	}
	
	public synchronized static String getRawContactName(String number) {
		return lookupName(number, true);
	}
	
	public synchronized static String getDisplayName(String phoneNumber){
		// The number itself is shown when no non-empty name is found; the name is looked up twice
		// along the way.
		String displayName = phoneNumber;
		if(hasName(phoneNumber)){
			displayName = getContactName(phoneNumber);
		}
		return displayName;
	}
	
	public synchronized static boolean hasName(String phoneNumber){
		boolean b = false;
		String name =getContactName(phoneNumber);
		if(name!=null&&!name.equals("") ){
			b = true;
		}
		return b;
	}
	
	public synchronized static void addToPhoneGroup(String number) {
		String normalized = normalizeNumber(number);
		HashSet<String> group = phoneGroups.get(normalized);
		if(group==null){
			group = new HashSet<String>();
			phoneGroups.put(normalized, group);
		}		
		group.add(number);
		group.add(normalized);
	}
	
	public synchronized static String[] getPhoneGroup(String number) {
		String normalized = normalizeNumber(number);
		HashSet<String> group = phoneGroups.get(normalized);
		String[] ret = null;
		if(group!=null){
			// The queried spelling joins an existing group. An unknown number yields a one-element
			// array holding it, and the array order follows HashSet iteration.
			group.add(number);
			ret = group.toArray(new String[group.size()]);
		}
		if(ret==null){
			ret = new String[] {number};
		}
		return ret;
	}
	
	public synchronized static void clearPhoneGroups(){
		for (Map.Entry<String, HashSet<String>> group : phoneGroups.entrySet()) {
			group.getValue().clear();
		}
		phoneGroups.clear();
		numbersCache.clear();
	}	
	
	public synchronized static String dumpNames(){
		String dump = "";
		for (Map.Entry<String,String> name:numberNameCache.entrySet()) {
			String number = name.getKey();
			if (number!=null){
				// Each entry adds "::number:name", in HashMap order.
				dump+="::"+number+":"+name.getValue();
			}
		}
		return dump;
	}

	/**
	 * Strips formatting from a phone number and prefixes the detected country code
	 * when the number has no leading '+'. Results are cached.
	 */
	public static String normalizeNumber(String number){
		// A null number is returned as null and is not cached.
		if(number!=null){
			String normalizedNumber = numbersCache.get(number);
			if(normalizedNumber==null){
				if(number == null || number.length() == 0){
					normalizedNumber = "";
				}else{
					// Keypad letters become digits and everything except digits and '+' is
					// dropped, so "1-800-FLOWERS" becomes "18003569377".
					char[] chars = PhoneNumberUtils.convertKeypadLettersToDigits(number).toCharArray();
					int stripped=0;
					for (int i = 0; i < chars.length; i++) {
						if (Character.isDigit(chars[i])||chars[i]=='+'){
							chars[stripped++]=chars[i];
						}
					}
					normalizedNumber = new String(chars,0,stripped);
				}
				
				// Without a leading '+', one leading access code becomes "+", or else the national
				// prefix is removed and "+" and the detected country code are prepended. Without
				// country info the number stays unprefixed.
				if(!normalizedNumber.startsWith("+")){
					String countryCode = CountryCodes.getInstance().getHomeDialCode();
					CountryInfo countryInfo = CountryCodes.getInstance().getCountryInfo(countryCode);
					if(countryInfo!=null){
						// With an assumed access code "00", national prefix "0" and home code
						// "44", "00491234" becomes "+491234" and "07700123" becomes "+447700123".
						// An empty input becomes "+44".
						if(normalizedNumber.startsWith(countryInfo.iddAccessCode)){
							normalizedNumber = normalizedNumber.replaceFirst(countryInfo.iddAccessCode, "+");
						}else if(normalizedNumber.startsWith(countryInfo.nddPrefix)){
							normalizedNumber = normalizedNumber.replaceFirst(countryInfo.nddPrefix, "");
						}
						if(!normalizedNumber.startsWith("+")){
							normalizedNumber = "+"+countryCode+normalizedNumber;
						}
					}
				}		
				// Results are cached per raw input, including unprefixed ones made while country
				// info was missing; they are recomputed only after clearPhoneGroups.
				numbersCache.put(number,normalizedNumber);
			}
			number = normalizedNumber;	
		}
		return number;
	}
	
}
