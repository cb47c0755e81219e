package com.selnedor.ads;

import com.selnedor.game.util.ImageBuffer;

import java.util.ArrayList;

/**
 * One native ad as handed to native code. filtered_out_reason is empty for an allowed ad.
 */
public class NativeAdInfo
{
    public String provider;
    public String filtered_out_reason;
    public String title;
    public String body;
    public String call_to_action;
    public String price;
    public double stars;
    public ImageBuffer icon;
    public ArrayList<ImageBuffer> images;
    public NativeAdViewBridge ad_view_bridge;
}
