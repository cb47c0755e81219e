// Stand-in for the AdColony SDK: told when a zone's ad becomes available or unavailable.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener
{
    void onAdColonyAdAvailabilityChange(boolean available, String zone_id);
}
