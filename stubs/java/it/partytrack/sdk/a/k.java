package it.partytrack.sdk.a;

/**
 * Stand-in for the PartyTrack ad-tracking SDK's start-up thread; it reports nothing.
 */
public final class k extends Thread {
	@Override
	public void run() {
	}
}
