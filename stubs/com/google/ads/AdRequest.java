/*
 * Stand-in for the ad network SDK: no ad network is reachable here. A request for an ad.
 */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		/**
		 * Only NO_FILL here; the SDK's enum has more codes.
		 */
		NO_FILL
	}
}
