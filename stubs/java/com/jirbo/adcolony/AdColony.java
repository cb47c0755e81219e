// Stand-in for the AdColony SDK: configured zones are "active"; keeps the listeners the app registers.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony
{
    private static final List<String> s_zone_ids = new ArrayList<>();
    static final List<AdColonyV4VCListener> s_v4vc_listeners = new ArrayList<>();

    public static void configure(Activity activity, String client_options, String app_id, String... zone_ids)
    {
        s_zone_ids.clear();
        s_zone_ids.addAll(Arrays.asList(zone_ids));
    }

    /**
     * Every configured zone has an ad at once, so the listener is told so for each of them.
     */
    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener)
    {
        for (String zone_id : s_zone_ids)
            listener.onAdColonyAdAvailabilityChange(true, zone_id);
    }

    public static void pause()
    {
    }

    public static void resume(Activity activity)
    {
    }

    public static void onBackPressed()
    {
    }

    public static String statusForZone(String zone_id)
    {
        return zone_id != null && s_zone_ids.contains(zone_id) ? "active" : "invalid";
    }

    public static void addV4VCListener(AdColonyV4VCListener listener)
    {
        s_v4vc_listeners.add(listener);
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener)
    {
        s_v4vc_listeners.remove(listener);
    }
}
