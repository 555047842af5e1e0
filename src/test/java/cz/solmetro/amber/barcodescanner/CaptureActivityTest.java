/*
 * Drives CaptureActivity under Robolectric: a synthetic EAN-13 image is decoded with the decoder
 * factory of the screen's own barcode view, the result goes to barcodeResult, and the test checks
 * the screen finishes with RESULT_OK and the arguments built by ByCode. Activities started through
 * show are kept in a list and torn down after each test so none outlive it.
 */
package cz.solmetro.amber.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import cz.solmetro.amber.Procedure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Without a camera, an image of a barcode goes to the capture screen's own decoder; the decoded
 * code reaches the ScanResult the screen was started with, and what it accepts is returned to the
 * caller.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private final List<ActivityController<?>> shown = new ArrayList<>();

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : shown) {
            // Each controller set up by show is paused, stopped and destroyed, undoing the setup
            // that created and resumed it.
            controller.pause().stop().destroy();
        }
    }

    private <A extends Activity> A show(ActivityController<A> controller) {
        shown.add(controller);
        // setup takes the activity through create, start and resume, so its views exist when the
        // test reads them.
        return controller.setup().get();
    }

    /**
     * The code encoded into the test image and expected back as the source of the SKU id.
     */
    private static final String EAN = "8594001234561";

    @Test
    public void decodedImageReachesTheCaller() throws Exception {
        // the beep of a read code: Robolectric plays any sound source without content
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The intent carries ByCode as the ScanResult the screen reports to.
        CaptureIntent intent = new CaptureIntent(RuntimeEnvironment.getApplication(), new ByCode());
        CaptureActivity activity = show(Robolectric.buildActivity(CaptureActivity.class, intent.asIntent()));

        DecoratedBarcodeView scanner = activity.findViewById(R.id.barcode_scanner);
        // The decoder comes from the barcode view's own factory, so the test exercises what the
        // screen itself is set up to read.
        Result decoded = scanner.getBarcodeView().getDecoderFactory()
                .createDecoder(new HashMap<>())
                .decode(image(new EAN13Writer().encode(EAN, BarcodeFormat.EAN_13, 300, 100)));
        // No source data is given; the test supplies only the decoded Result.
        activity.barcodeResult(new BarcodeResult(decoded, null));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ScanResultArgs args = new ScanResultArgs(shadowOf(activity).getResultIntent());
        assertEquals("Sku", args.type());
        // The id must equal the name-based UUID of the EAN's bytes, as ByCode derives it, so a
        // match shows the decoded text was exactly the EAN.
        assertEquals(UUID.nameUUIDFromBytes(EAN.getBytes()), args.id());
    }

    /**
     * The barcode as a white-on-black-bars picture with a quiet zone around it.
     */
    private static RGBLuminanceSource image(BitMatrix bars) {
        // A 20-pixel margin on every side: a 300 by 100 matrix becomes a 340 by 140 image.
        int margin = 20;
        int width = bars.getWidth() + 2 * margin;
        int height = bars.getHeight() + 2 * margin;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Inside the margin a pixel takes the matrix bit at the shifted position; set bits
                // become opaque black, everything else opaque white.
                boolean bar = x >= margin && y >= margin && x < width - margin && y < height - margin
                        && bars.get(x - margin, y - margin);
                // Row-major layout: pixel (x, y) sits at y * width + x.
                pixels[y * width + x] = bar ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new RGBLuminanceSource(width, height, pixels);
    }

    /**
     * Accepts every code as the SKU whose id is derived from it, as the app's SKU scan results
     * accept a code found in the catalogue.
     */
    private static final class ByCode implements ScanResult {
        @Override
        public void onScanned(Activity activity, String code, Procedure<Bundle> onSuccess) throws Exception {
            // Calls onSuccess at once with type "Sku" and the name-based UUID of the code, so
            // every scan is accepted.
            onSuccess.execute(new ScanResultArgs("Sku", UUID.nameUUIDFromBytes(code.getBytes())).asBundle());
        }
    }
}
