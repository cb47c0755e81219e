// Stand-in for the AdColony SDK: told when an ad starts and when its attempt has finished.
package com.jirbo.adcolony;

public interface AdColonyAdListener
{
    void onAdColonyAdStarted(AdColonyAd ad);
    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
