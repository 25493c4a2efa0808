// Stand-in for the ad SDK's Ad: an ad that a listener is told about. No ad service is reached.
package com.facebook.ads;

/**
 * No methods here; the SDK's Ad declares members such as getPlacementId and destroy.
 */
public interface Ad {
}
