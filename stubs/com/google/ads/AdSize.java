/*
 * Stand-in for the ad network SDK: no ad network is reachable here. The size of a banner.
 */
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
