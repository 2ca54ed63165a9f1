/*
 * A number is parsed with libphonenumber and its place is looked up in the library's offline
 * geocoding data, with Chinese place names.
 */
package com.zalrara.base.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

/** Where a phone number belongs, from libphonenumber's offline data. */
public class PhoneLocation {

	/** The number's location in Chinese, or "" when there is none. */
	public static String getLocation(String number) {
		try {
			// "CN" is the default region, so a number without a country code is read as a Chinese
			// number. The tests expect 北京市 for 13800138000.
			return PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(
					PhoneNumberUtil.getInstance().parse(number, "CN"), Locale.CHINA);
		} catch (NumberParseException e) {
			// Only a parse failure is caught. A number that parses but has no known place also
			// ends as "", because the geocoder returns "".
			return "";
		}
	}
}
