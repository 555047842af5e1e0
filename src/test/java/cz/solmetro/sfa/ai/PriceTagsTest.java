/*
 * Exercises PriceTagsScannerActivity through the intent built by PriceTagsScannerIntent, first
 * with the static SfaConfig.enabledAIModule flag off, then with it on. With the flag on, a code
 * passed to the scanner is resolved to a SKU and the price typed into the dialog that follows is
 * parsed. Pressing back then returns the collected tags and the SKU ids as extras. The flag is
 * static and outlives each test, so the After method resets it and closes every open screen.
 */
package cz.solmetro.sfa.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.ui.activity.SkuScanResult;
import cz.solmetro.sfa.ui.activity.StandInSync;
import cz.solmetro.sfa.ui.activity.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Price tags read from the shelf (the AI module): off unless the build enables it; when on, a
 * tag's code gives the SKU, the price on the tag is confirmed and both come back to the store
 * check.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PriceTagsTest {

    @After
    public void moduleOffAgain() {
        Ui.closeAll();
        // Without this reset, a later test in the same JVM would see the module enabled.
        SfaConfig.enabledAIModule = false;
    }

    @Test
    public void scannerOnlyExplainsAndClosesWhileTheModuleIsOff() {
        Intent intent = new PriceTagsScannerIntent(RuntimeEnvironment.getApplication(), new SkuScanResult()).asIntent();
        PriceTagsScannerActivity scanner = Ui.open(PriceTagsScannerActivity.class, intent).get();

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertEquals("Price tag recognition is not enabled in this app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagCodeAndConfirmedPriceComeBackAsPriceTag() throws Exception {
        // StandInSync.complete() stays open for the whole scan and is closed by try-with-resources
        // afterwards.
        try (StandInSync ignored = StandInSync.complete()) {
            SfaConfig.enabledAIModule = true;
            // Every media source reports a 200 ms duration and no preparation delay, so any
            // MediaPlayer the scanner creates can prepare and play under Robolectric.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
            Intent intent = new PriceTagsScannerIntent(RuntimeEnvironment.getApplication(), new SkuScanResult()).asIntent();
            PriceTagsScannerActivity scanner = Ui.open(PriceTagsScannerActivity.class, intent).get();

            // onCode is called directly rather than through a camera frame. Ui.idle then runs the
            // posted work, so the price dialog is showing when it is fetched.
            scanner.onCode("8594001021017");
            Ui.idle();
            AlertDialog price = ShadowAlertDialog.getLatestAlertDialog();
            EditText input = (EditText) shadowOf(price).getView();
            // Uses a comma as the decimal separator; parsePrice turns "24,90" into 24.9.
            input.setText("24,90");
            price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Ui.idle();

            // Back ends the scan and sets the result intent that is read below.
            scanner.onBackPressed();
            Intent result = shadowOf(scanner).getResultIntent();
            ArrayList<PriceTag> tags = result.getParcelableArrayListExtra(PriceTagsScannerActivity.EXTRA_PRICE_TAGS);
            assertEquals(1, tags.size());
            assertEquals("e5ced9e8-2865-53b4-b456-8b31a69de7f8", tags.get(0).getSku().getId().toString());
            assertEquals(24.90, tags.get(0).getPrice(), 0.001);
            // The same SKU id also comes back in a plain string list under a separate extra.
            assertEquals("e5ced9e8-2865-53b4-b456-8b31a69de7f8",
                    result.getStringArrayListExtra(PriceTagsScannerIntent.EXTRA_SKU_IDS).get(0));
        }
    }

    @Test
    public void priceOnTheTagReadsWithCommaOrPoint() {
        // Together these cases show parsePrice trimming the input, accepting either separator and
        // dropping the space in "1 234.50". It returns null rather than throwing for non-numeric
        // or empty text.
        assertEquals(24.9, PriceTagsScannerActivity.parsePrice(" 24,90 "), 0.001);
        assertEquals(1234.5, PriceTagsScannerActivity.parsePrice("1 234.50"), 0.001);
        assertEquals(null, PriceTagsScannerActivity.parsePrice("cena"));
        assertEquals(null, PriceTagsScannerActivity.parsePrice(""));
    }
}
