// Stand-in for the internal interstitial ads service (an ad service, not rebuilt here). Nothing creates it.
package it.galsatia.redbitsdk.campaignmanagement;

public class AdManager {
    public void updateDataIfNeeded() {
    }

    public void showInterstitialIfNeeded() {
    }

    public void setFirstExecution() {
    }
}
