package actualizar.whatsapp;

import com.sybefen.ads.AdManager;

/**
 * Implemented by activities that own an AdManager, so their fragments can spend ad points on an
 * action and run it after the interstitial, if any.
 */
public interface AdsActivity {
    void relevantAdActionPerformed(double points, AdManager.InterstitialAction afterAdAction);
}
