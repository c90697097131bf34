/* Stand-in for the Google Mobile Ads AdMob mediation adapter (not the real SDK): an empty class used only as an extras key. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
