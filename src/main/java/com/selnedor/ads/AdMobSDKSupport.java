/*
 * Connects AdMob interstitial and native ads to the game's native code, which it calls through the
 * declared native methods. The constructor creates an interstitial and a video interstitial for
 * each non-empty unit id and starts loading them. It then builds one NativeAdController per
 * placement from the map, and last hands all three unit ids to nativeSetAdMob. The interstitial
 * listeners reload after a close and report completions and load failures through the native
 * callbacks. Each controller keeps the latest accepted native ad, reloads on demand, and turns the
 * ad into a NativeAdInfo whose view bridge is added to the activity on the UI thread.
 */
package com.selnedor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.selnedor.game.shared.GameActivityBase;
import com.selnedor.game.shared.RuntimeConfiguration;
import com.selnedor.game.util.BlockingUIThreadTask;
import com.selnedor.game.util.ImageBuffer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

public class AdMobSDKSupport
{
    private static final String TAG = "AdMobSDKSupport";
    public static final String RESOURCE_TYPE = "string";

    public static final String R_BANNER_AD_UNIT_ID = "admob_banner_ad_unit_id";
    public static final String R_INTERSTITIAL_AD_UNIT_ID = "admob_interstitial_ad_unit_id";
    public static final String R_INTERSTITIAL_VIDEO_AD_UNIT_ID = "admob_interstitial_video_ad_unit_id";

    // Arrays must be in the same order as the above!
    private final String[] AD_UNIT_IDs;
    
    // These must match indices of AD_UNIT_IDs!
	public static final int BannerAd_Type = 0;
	/**
	 * Each value is the index of its unit id in AD_UNIT_IDs as handed to nativeSetAdMob; for
	 * example AD_UNIT_IDs[InterstitialAd_Type] is the interstitial_ad_unit_id constructor
	 * argument.
	 */
	public static final int InterstitialAd_Type = 1;
	public static final int InterstitialVideoAd_Type = 2;

    // NATIVE AD STRINGS
    public static final String R_ADMOB_NATIVE_BANNER_AD_MENU = "ADMOB_NATIVE_BANNER_AD_MENU";
    public static final String R_ADMOB_NATIVE_BANNER_AD_GAMEPLAY = "ADMOB_NATIVE_BANNER_AD_GAMEPLAY";
    /**
     * Only the controller whose placement equals this key sets m_allow_vert_banners, so its cover
     * image size is never measured.
     */
    public static final String R_ADMOB_NATIVE_INTERSTITIAL_AD = "ADMOB_NATIVE_INTERSTITIAL_AD";
    public static final String R_ADMOB_NATIVE_CUSTOM_AD = "ADMOB_NATIVE_CUSTOM_AD";
    
    /**
     * One shared instance, width and height 40 with gravity 0, is passed to addContentView for
     * every registered native ad view; buildNativeAdView gives each view equal but separate
     * params.
     */
    static final FrameLayout.LayoutParams DEFAULT_FRAMELAYOUT_PARAMS = new FrameLayout.LayoutParams(40, 40, 0);
    
    /**
     * Used as the Context for every ad object and view built here, and as the target for UI-thread
     * work.
     */
    private final GameActivityBase m_game_activity;

    /**
     * Stays null when its unit id is null or empty; every use either checks for null or goes
     * through the availability check first.
     */
    InterstitialAd m_interstitial_ad = null;
    InterstitialAd m_interstitial_video_ad = null;

    /**
     * Keyed by placement name and filled only in the constructor, so a placement missing from the
     * map or given an empty id makes isNativeAdAvailable return false and getNativeAdInfo return
     * null.
     */
    Hashtable<String,NativeAdController> m_native_ad_controllers = new Hashtable<>();

    /**
     * native_id_map must not be null, because its key set is iterated. Null or empty interstitial
     * ids leave the matching InterstitialAd null, and the show and availability calls then do
     * nothing or report false.
     */
    public AdMobSDKSupport(
            GameActivityBase game_activity,
            String banner_ad_unit_id,
            String interstitial_ad_unit_id,
    		String interstitial_video_ad_unit_id,
            Hashtable<String, String> native_id_map)
    {
        m_game_activity = game_activity;
        // Order is banner, interstitial, video, matching the *_Type indices; the banner id is only
        // forwarded to native code, since no banner view is made here.
        AD_UNIT_IDs = new String[] {
                banner_ad_unit_id,
                interstitial_ad_unit_id,
                interstitial_video_ad_unit_id
        };
        
        // The ad object is created and its first load is requested at once, so loading starts
        // before the game first asks for it.
        if (interstitial_ad_unit_id != null && ! interstitial_ad_unit_id.isEmpty())
        {
            m_interstitial_ad = new InterstitialAd(m_game_activity);
            m_interstitial_ad.setAdUnitId(interstitial_ad_unit_id);
            m_interstitial_ad.setAdListener(new AdListener()
            {
                public void onAdClosed()
                {
                    // Requests the next interstitial before telling native code the current one
                    // finished, so a fresh ad is pending for the next show.
                    requestNewAd(m_interstitial_ad);
                    nativeAdMobDidCompleteInterstitialAd();
                    super.onAdClosed();
                }

                public void onAdFailedToLoad(int errorCode)
                {
                    // The failure is only reported to native code; this listener requests no new
                    // load.
                    nativeAdMobFailedInterstitialAd();
                    super.onAdFailedToLoad(errorCode);
                }

                // This override and the next two only defer to the base listener and add no
                // behavior.
                public void onAdLeftApplication()
                {
                    super.onAdLeftApplication();
                }

                public void onAdLoaded()
                {
                    super.onAdLoaded();
                }

                public void onAdOpened()
                {
                    super.onAdOpened();
                }
            });
            requestNewAd(m_interstitial_ad);
        }
        
        if (interstitial_video_ad_unit_id != null && ! interstitial_video_ad_unit_id.isEmpty())
        {
            m_interstitial_video_ad = new InterstitialAd(m_game_activity);
            m_interstitial_video_ad.setAdUnitId(interstitial_video_ad_unit_id);
            m_interstitial_video_ad.setAdListener(new AdListener()
            {
                public void onAdClosed()
                {
                    // Same reload-then-notify order as the plain interstitial, using the video
                    // callbacks.
                    requestNewAd(m_interstitial_video_ad);
                    nativeAdMobDidCompleteInterstitialVideo();
                    super.onAdClosed();
                }

                public void onAdFailedToLoad(int errorCode)
                {
                    nativeAdMobFailedInterstitialVideo();
                    super.onAdFailedToLoad(errorCode);
                }

                public void onAdLeftApplication()
                {
                    super.onAdLeftApplication();
                }

                public void onAdLoaded()
                {
                    super.onAdLoaded();
                }

                public void onAdOpened()
                {
                    super.onAdOpened();
                }
            });
            requestNewAd(m_interstitial_video_ad);
        }

        // Placements with a null or empty name or unit id get no controller; each controller that
        // is made starts its first load in its own constructor.
        for(String placement : native_id_map.keySet())
        {
            if (placement != null && ! placement.isEmpty())
            {
                String ad_unit_id = native_id_map.get(placement);
                if (ad_unit_id != null && ! ad_unit_id.isEmpty())
                    m_native_ad_controllers.put(placement, new NativeAdController(placement, ad_unit_id));
            }
        }
        
        // Called last, after every ad object exists, with the ids in banner, interstitial, video
        // order; null or empty ids are passed on as they are.
        nativeSetAdMob(AD_UNIT_IDs);
    }

    /**
     * Each call issues a fresh default request; a null ad is ignored.
     */
    private void requestNewAd(InterstitialAd ad)
    {
        if (ad != null)
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            ad.loadAd(adRequest);
        }
    }
    
    /**
     * Unknown placements give false; for a known one the check may also trigger a reload, as
     * described at NativeAdController.isAdAvailable.
     */
    public boolean isNativeAdAvailable(String ad_id)
    {
        NativeAdController controller = m_native_ad_controllers.get(ad_id);
        return controller != null ? controller.isAdAvailable() : false;
    }

    /**
     * Returns null for an unknown placement; for a known one, getData converts any newly accepted
     * ad and also requests the next one.
     */
    public NativeAdInfo getNativeAdInfo(String ad_id)
    {
        NativeAdController controller = m_native_ad_controllers.get(ad_id);
        return controller != null ? controller.getData() : null;
    }

    /**
     * The isLoaded check is wrapped in a BlockingUIThreadTask with false as its second argument,
     * and the result of execute is returned; a missing interstitial gives false.
     */
    public boolean isInterstitialAdAvailable()
    {
        return new BlockingUIThreadTask<Boolean>(m_game_activity, false, new Callable<Boolean>()
        {
            public Boolean call()
            {
                return m_interstitial_ad != null ? m_interstitial_ad.isLoaded() : false;

            }
        }).execute();
    }

    public boolean isInterstitialVideoAdAvailable()
    {
    	return new BlockingUIThreadTask<Boolean>(m_game_activity, false, new Callable<Boolean>()
        {
            public Boolean call()
            {
				return m_interstitial_video_ad != null ? m_interstitial_video_ad.isLoaded() : false;

            }
        }).execute();
    }
    
    /**
     * Posts to the UI thread and re-checks availability there, so nothing is shown when the ad is
     * missing or not yet loaded; the call may return before the ad appears.
     */
    public void showInterstitialAd()
    {
        Log.d(TAG, "showInterstitialAd()");
        m_game_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (isInterstitialAdAvailable())
                    m_interstitial_ad.show();
            }
        });
    }

    /**
     * Same flow as showInterstitialAd, applied to the video interstitial.
     */
    public void showInterstitialVideoAd()
    {
        Log.d(TAG, "showInterstitialVideoAd()");
        m_game_activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (isInterstitialVideoAdAvailable())
				{
                    m_interstitial_video_ad.show();
				}
            }
        });
    }
    
    /**
     * Implemented in native code; the first four are called from the interstitial listeners on
     * close or on load failure.
     */
    public native void nativeAdMobDidCompleteInterstitialAd();
    public native void nativeAdMobDidCompleteInterstitialVideo();
    public native void nativeAdMobFailedInterstitialAd();
    public native void nativeAdMobFailedInterstitialVideo();
    public native void nativeSetAdMob(String... theIdents);
    
    /**
     * Loads, filters and converts native ads for one placement. The newest accepted ad replaces
     * the one held before, of either kind.
     */
    class NativeAdController
    {
        /**
         * Compared against millisecond differences: with no ad held, isAdAvailable reloads only
         * when more than 15 ms have passed since the last throttle time.
         */
        public static final double AD_AVAILABILITY_MILLIS_THRESHOLD = 15.0;
        /**
         * 1.8E6 ms is 30 minutes; a held ad older than that is reported unavailable and a reload
         * is requested.
         */
        public static final double AD_EXPIRATION_TIME_MILLIS_THRESHOLD = 1.8E6;

        /**
         * Set from currentTimeMillis when an ad is accepted; isAdAvailable measures the ad's age
         * from it.
         */
        double m_ad_loaded_timestamp = 0.0;
        /**
         * Time of the last successful availability check or throttled reload, used for the 15 ms
         * throttle.
         */
        double m_ad_availability_timestamp = 0.0;
        /**
         * Set by the load listeners and cleared by getData, so each accepted ad is converted once.
         */
        boolean m_new_data_triggered = false;
        /**
         * True only for the native interstitial placement; it skips cover size measurement and is
         * passed to the game's check.
         */
        boolean m_allow_vert_banners = false;
        /**
         * The filter result of the accepted ad held now; a rejected ad leaves it alone.
         */
        String m_ad_filter_result = "";
        /**
         * Result of the last conversion, returned by getData until another ad is accepted.
         */
        NativeAdInfo m_native_info = null;

        /**
         * Null only when the unit id is empty, which makes reload do nothing.
         */
        AdLoader m_ad_loader = null;
        /**
         * At most one of these two is non-null, since each load listener clears the other.
         */
        NativeContentAd m_content_ad = null;
        NativeAppInstallAd m_app_install_ad = null;

        public NativeAdController(String placement, String ad_unit_id)
        {
             if (ad_unit_id != null && ! ad_unit_id.isEmpty())
             {
                 // Set before the loader is built and the first reload runs, because the filter
                 // reads it for every loaded ad.
                 m_allow_vert_banners = R_ADMOB_NATIVE_INTERSTITIAL_AD.equals(placement);
                 // The loader takes both ad kinds, and its options ask for landscape images, the
                 // AdChoices icon in the top right corner and a single image per ad.
                 m_ad_loader = new AdLoader.Builder(m_game_activity, ad_unit_id).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener()
                {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd)
                    {
                        // An empty result means the ad passed the game's check; debug builds
                        // accept rejected ads too, keeping the non-empty reason for
                        // filtered_out_reason.
                        String filter_result = checkIfAdIsAllowed(appInstallAd);
                        if (filter_result.isEmpty() || RuntimeConfiguration.IS_DEBUG)
                        {
                            // Replaces any held ad and drops the content ad, flags new data for
                            // getData, and restarts the age used by the 30-minute expiry.
                            m_ad_filter_result = filter_result;
                            m_app_install_ad = appInstallAd;
                            m_content_ad = null;
                            m_new_data_triggered = true;
                            m_ad_loaded_timestamp = System.currentTimeMillis();
                        }
                    }

                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener()
                {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd)
                    {
                        // Same acceptance rule as the app install listener, with the roles of the
                        // two ad fields swapped.
                        String filter_result = checkIfAdIsAllowed(contentAd);
                        if (filter_result.isEmpty() || RuntimeConfiguration.IS_DEBUG)
                        {
                            m_ad_filter_result = filter_result;
                            m_content_ad = contentAd;
                            m_app_install_ad = null;
                            m_new_data_triggered = true;
                            m_ad_loaded_timestamp = System.currentTimeMillis();
                        }
                    }

                }).withAdListener(new AdListener()
                {
                    // These overrides only call the base listener; a failed load leaves any held
                    // ad in place.
                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdClosed()
                    {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdLeftApplication()
                    {
                        super.onAdLeftApplication();
                    }
                }).withNativeAdOptions(new NativeAdOptions.Builder()
                         .setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE)
                         .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                         .setRequestMultipleImages(false)
                         .build()).build();
                 // Starts the first load as soon as the loader exists.
                 reload();
             }
        }

        /**
         * With a held ad under 30 minutes old, returns true and refreshes the throttle time; an
         * older held ad returns false and requests a reload without dropping the ad, so calls keep
         * reloading until a newer ad is accepted. With no ad held, a reload happens only after the
         * throttle: last time 1000, a call at 1010 does nothing, one at 1016 reloads and stores
         * 1016.
         */
        public boolean isAdAvailable()
        {
            boolean available = false;
            double curr_time = System.currentTimeMillis();
            if (m_content_ad != null || m_app_install_ad != null)
            {
                if (curr_time - m_ad_loaded_timestamp > AD_EXPIRATION_TIME_MILLIS_THRESHOLD)
                {
                    Log.i(TAG, "Refresh banner info");
                    reload();
                }
                else
                {
                    m_ad_availability_timestamp = curr_time;
                    available = true;
                }
            }
            else if (curr_time - m_ad_availability_timestamp > AD_AVAILABILITY_MILLIS_THRESHOLD)
            {
                m_ad_availability_timestamp = curr_time;
                reload();
            }
            return available;
        }

        /**
         * Each call sends a new default request on the same loader; results arrive through the
         * listeners set up in the constructor.
         */
        private void reload()
        {
            if (m_ad_loader != null)
            {
                AdRequest adRequest = new AdRequest.Builder().build();
                m_ad_loader.loadAd(adRequest);
            }
        }

        /**
         * Returns the game's verdict as a string, empty meaning allowed; without an ad or an
         * activity it returns empty, which the listeners treat as allowed.
         */
        private String checkIfAdIsAllowed(NativeAppInstallAd ad)
        {
            String result = "";
            if (ad != null && m_game_activity != null)
            {
                // Headline, body and call to action are joined with single spaces into one text
                // for the check.
                String ad_words =
                        ad.getHeadline() + " " +
                        ad.getBody() + " " +
                        ad.getCallToAction();
                int cover_image_width = 0;
                int cover_image_height = 0;
                List<NativeAd.Image> images = ad.getImages();
                // The cover size is read from the first image only when vertical banners are not
                // allowed; otherwise 0 by 0 is passed.
                if (!m_allow_vert_banners && images != null && !images.isEmpty())
                {
                    NativeAd.Image cover_image = images.get(0);
                    if (cover_image != null)
                    {
                        // Requires the image drawable to be a BitmapDrawable, as the cast demands.
                        Bitmap bitmap = ((BitmapDrawable) cover_image.getDrawable()).getBitmap();
                        cover_image_width = bitmap.getWidth();
                        cover_image_height = bitmap.getHeight();
                    }
                }
                // The game decides from the text, the cover size and the vertical flag; its string
                // is returned unchanged.
                result = m_game_activity.nativeCheckIfAdIsAllowed(ad_words, cover_image_width, cover_image_height, m_allow_vert_banners);
            }

            return result;
        }

        /**
         * Same filter for content ads, which expose the same headline, body, call to action and
         * images.
         */
        private String checkIfAdIsAllowed(NativeContentAd ad)
        {
            String result = "";
            if (ad != null && m_game_activity != null)
            {
                String ad_words =
                        ad.getHeadline() + " " +
                        ad.getBody() + " " +
                        ad.getCallToAction();
                int cover_image_width = 0;
                int cover_image_height = 0;
                List<NativeAd.Image> images = ad.getImages();
                if (!m_allow_vert_banners && images != null && !images.isEmpty())
                {
                    NativeAd.Image cover_image = images.get(0);
                    if (cover_image != null)
                    {
                        Bitmap bitmap = ((BitmapDrawable) cover_image.getDrawable()).getBitmap();
                        cover_image_width = bitmap.getWidth();
                        cover_image_height = bitmap.getHeight();
                    }
                }
                result = m_game_activity.nativeCheckIfAdIsAllowed(ad_words, cover_image_width, cover_image_height, m_allow_vert_banners);
            }

            return result;
        }

        /**
         * Returns null for a null image; otherwise the buffer holds rowBytes times height bytes,
         * so a 100 by 50 image with 400 row bytes gives 20000 bytes.
         */
        private ImageBuffer convertNativeAdImage(NativeAd.Image im)
        {
            ImageBuffer buff = null;
            if (im != null)
            {
                Bitmap original_bitmap = ((BitmapDrawable) im.getDrawable()).getBitmap();
                // Copying to ARGB_8888 gives four bytes per pixel whatever the source format, and
                // leaves the ad's own bitmap untouched.
                Bitmap bitmap = original_bitmap.copy(Bitmap.Config.ARGB_8888 , false);
                int size = bitmap.getRowBytes() * bitmap.getHeight();
                ByteBuffer byteBuffer = ByteBuffer.allocate(size);
                bitmap.copyPixelsToBuffer(byteBuffer);
                buff = new ImageBuffer(bitmap.getWidth(), bitmap.getHeight(), 1, byteBuffer.array());
            }
            return buff;
        }

        /**
         * Gives the ad transparent logo, image, headline and call-to-action children and registers
         * each as the matching asset view.
         */
        private NativeContentAdView buildNativeAdView(Context context, NativeContentAd ad)
        {
            NativeContentAdView ad_view = new NativeContentAdView(context);
            // Same width, height and gravity as DEFAULT_FRAMELAYOUT_PARAMS, but a separate
            // instance.
            ad_view.setLayoutParams(new FrameLayout.LayoutParams(40, 40, 0));

            Button action_button = new Button(ad_view.getContext());
            ImageView logo_view = new ImageView(ad_view.getContext());
            ImageView image_view = new ImageView(ad_view.getContext());
            TextView headline_view = new TextView(ad_view.getContext());

            logo_view.setBackgroundColor(Color.TRANSPARENT);
            image_view.setBackgroundColor(Color.TRANSPARENT);
            headline_view.setBackgroundColor(Color.TRANSPARENT);
            action_button.setBackgroundColor(Color.TRANSPARENT);

            ad_view.addView(logo_view);
            ad_view.addView(image_view);
            ad_view.addView(headline_view);
            ad_view.addView(action_button);

            ad_view.setLogoView(logo_view);
            ad_view.setImageView(image_view);
            ad_view.setHeadlineView(headline_view);
            ad_view.setCallToActionView(action_button);

            ad_view.setVisibility(View.VISIBLE);
            logo_view.setVisibility(View.VISIBLE);
            image_view.setVisibility(View.VISIBLE);
            headline_view.setVisibility(View.VISIBLE);
            action_button.setVisibility(View.VISIBLE);

            // The ad is bound only after all of its asset views are registered.
            ad_view.setNativeAd(ad);

            return ad_view;
        }

        /**
         * App install variant: only icon, headline and call to action are registered, so this
         * layout has no image view.
         */
        private NativeAppInstallAdView buildNativeAdView(Context context, NativeAppInstallAd ad)
        {
            NativeAppInstallAdView ad_view = new NativeAppInstallAdView(context);
            ad_view.setLayoutParams(new FrameLayout.LayoutParams(40, 40, 0));

            Button action_button = new Button(ad_view.getContext());
            ImageView icon_view = new ImageView(ad_view.getContext());
            TextView headline_view = new TextView(ad_view.getContext());
            
            icon_view.setBackgroundColor(Color.TRANSPARENT);
            action_button.setBackgroundColor(Color.TRANSPARENT);
            headline_view.setBackgroundColor(Color.TRANSPARENT);
            
            ad_view.addView(icon_view);
            ad_view.addView(action_button);
            ad_view.addView(headline_view);

            ad_view.setIconView(icon_view);
            ad_view.setHeadlineView(headline_view);
            ad_view.setCallToActionView(action_button);

            ad_view.setVisibility(View.VISIBLE);
            icon_view.setVisibility(View.VISIBLE);
            action_button.setVisibility(View.VISIBLE);
            headline_view.setVisibility(View.VISIBLE);

            ad_view.setNativeAd(ad);

            return ad_view;
        }

        /**
         * Converts only when a listener flagged a new ad; otherwise returns the cached info, which
         * may be null. Every call, converted or not, ends with reload, so each read asks for the
         * next ad.
         */
        NativeAdInfo getData()
        {
            if (m_new_data_triggered)
            {
                // Reset before building so the info from an earlier ad never survives a new one.
                m_native_info = null;
                m_new_data_triggered = false;
                List<NativeAd.Image> images = null;
                // Only one ad kind is held at a time: accepting one drops the other.
                if (m_app_install_ad != null)
                {
                    m_native_info = new NativeAdInfo();
                    m_native_info.provider = "g";
                    m_native_info.filtered_out_reason = m_ad_filter_result;
                    if (m_app_install_ad.getBody() != null)
                        m_native_info.body = m_app_install_ad.getBody().toString();
                    if (m_app_install_ad.getHeadline() != null)
                        m_native_info.title = m_app_install_ad.getHeadline().toString();
                    if (m_app_install_ad.getCallToAction() != null)
                        m_native_info.call_to_action = m_app_install_ad.getCallToAction().toString();
                    if (m_app_install_ad.getPrice() != null)
                        m_native_info.price = m_app_install_ad.getPrice().toString();
                    // Price and star rating exist only on app install ads; a missing rating leaves
                    // stars at its default.
                    Double stars = m_app_install_ad.getStarRating();
                    if (stars != null)
                        m_native_info.stars = stars.doubleValue();

                    // App install ads supply their icon here; content ads supply their logo in the
                    // same slot.
                    m_native_info.icon = convertNativeAdImage(m_app_install_ad.getIcon());
                    images = m_app_install_ad.getImages();

                    m_native_info.ad_view_bridge = new AdMobNativeAdViewBridge(m_game_activity, buildNativeAdView(m_game_activity, m_app_install_ad));
                }
                else if (m_content_ad != null)
                {
                    m_native_info = new NativeAdInfo();
                    m_native_info.provider = "g";
                    m_native_info.filtered_out_reason = m_ad_filter_result;
                    if (m_content_ad.getBody() != null)
                        m_native_info.body = m_content_ad.getBody().toString();
                    if (m_content_ad.getHeadline() != null)
                        m_native_info.title = m_content_ad.getHeadline().toString();
                    if (m_content_ad.getCallToAction() != null)
                        m_native_info.call_to_action = m_content_ad.getCallToAction().toString();
                    m_native_info.icon = convertNativeAdImage(m_content_ad.getLogo());
                    images = m_content_ad.getImages();

                    m_native_info.ad_view_bridge = new AdMobNativeAdViewBridge(m_game_activity, buildNativeAdView(m_game_activity, m_content_ad));
                }

                // Images are converted one by one; null entries and failed conversions are
                // skipped, so the list can be shorter than the ad's own, or empty.
                if (m_native_info != null && images != null)
                {
                    m_native_info.images = new ArrayList<>();
                    for (NativeAd.Image im : images)
                    {
                        if (im != null)
                        {
                            ImageBuffer image_buff = convertNativeAdImage(im);
                            if (image_buff != null && image_buff.data != null)
                                m_native_info.images.add(image_buff);
                        }
                    }
                }

                // The built view is added to the activity only after the info is complete.
                if (m_native_info != null && m_native_info.ad_view_bridge != null)
                {
                    AdMobNativeAdViewBridge view_bridge = (AdMobNativeAdViewBridge)m_native_info.ad_view_bridge;
                    view_bridge.registerView();
                }
            }
            reload();
            return m_native_info;
        }
    }

    /**
     * Adds the AdMob view to the activity, and destroys it through the AdMob API when the bridge
     * is torn down.
     */
    class AdMobNativeAdViewBridge extends NativeAdViewBridge
    {
        public AdMobNativeAdViewBridge(GameActivityBase game_activity, View ad_view)
        {
            super(game_activity, ad_view);
        }

        /**
         * Posts addContentView to the UI thread with the shared 40 by 40 params; a null view is
         * skipped.
         */
        public void registerView()
        {
            m_game_activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (m_ad_view != null)
                    {
                        m_game_activity.addContentView(m_ad_view, DEFAULT_FRAMELAYOUT_PARAMS);
                    }
                }
            });
        }

        /**
         * Both built view kinds extend NativeAdView, so either one is destroyed here; any other
         * view, or null, is left alone.
         */
        @Override
        public void beforeDestroy()
        {
            if (m_ad_view != null && m_ad_view instanceof NativeAdView)
                ((NativeAdView)m_ad_view).destroy();
        }
    }
}
