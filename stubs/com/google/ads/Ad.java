/*
 * Stand-in for the ad network SDK: no ad network is reachable here. An ad, as handed to the
 * listener.
 */
package com.google.ads;

public interface Ad {
}
