package it.partytrack.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PartyTrack ad-tracking SDK's payment call. Nothing is sent anywhere: each
 * payment is kept in memory as "item,price,currency".
 */
public final class a_2 {
	public static final List<String> payments = new ArrayList<String>();

	public static synchronized void a(String item, float price, String currency) {
		payments.add(item + "," + price + "," + currency);
	}
}
