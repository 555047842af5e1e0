/*
 * Tests barcode scanning of products in two ways: a generated camera frame fed to the scanner
 * screen, and codes given directly to SkuScanResult. Each test runs inside StandInSync.complete(),
 * which try-with-resources closes, and the @After hook closes every screen Ui opened. The @Before
 * hook registers a back camera and sets the media info for any media player. The frame test finds
 * the opened Camera through CameraX's session map, feeds it an NV21 frame holding the EAN, waits
 * until one product is counted and checks the id the screen returns.
 */
package cz.solmetro.sfa.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import androidx.camera.core.CameraX;
import androidx.lifecycle.LifecycleOwner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import cz.solmetro.amber.barcodescanner.ScanResultArgs;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.activity.SkuCodeScanResult;
import cz.solmetro.sfa.ui.activity.SkuPackageScanResult;
import cz.solmetro.sfa.ui.activity.SkuScanResult;
import cz.solmetro.sfa.ui.activity.StandInSync;
import cz.solmetro.sfa.ui.activity.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Barcode scanning in a store check: a package EAN seen by the camera reaches the scanner's SKU
 * list and comes back as the SKU id; the scan chain tries the SKU code, then the package EAN.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BarcodeScanTest {

    /**
     * Closes every screen Ui opened, so a screen left open by a failed test cannot carry into the
     * next.
     */
    @After
    public void closeScreens() {
        Ui.closeAll();
    }

    /**
     * The id and package EAN of one product in the synced data; the EAN has to resolve to this id.
     */
    static final String MINERAL_WATER = "e5ced9e8-2865-53b4-b456-8b31a69de7f8";
    static final String MINERAL_WATER_EAN = "8594001021017";

    @Before
    public void deviceWithBackCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 0;
        ShadowCamera.addCameraInfo(0, back);
        // Any media source reports a 200 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @Test
    public void eanSeenByTheCameraReachesTheSkuList() throws Exception {
        // The sync is closed when the block ends, even when an assertion fails inside it.
        try (StandInSync ignored = StandInSync.complete()) {
            Intent intent = new BarcodesScannerIntent(RuntimeEnvironment.getApplication(), new SkuScanResult()).asIntent();
            ActivityController<BarcodesScannerActivity> controller = Ui.open(BarcodesScannerActivity.class, intent);
            BarcodesScannerActivity scanner = controller.get();
            // With the looper paused, this runs the queued work, so the screen has opened its
            // camera before cameraOf looks it up.
            Ui.idle();

            Camera camera = cameraOf(scanner);
            // The frame is built at the preview size the camera reports, because its byte layout
            // depends on width and height.
            Camera.Size size = camera.getParameters().getPreviewSize();
            shadowOf(camera).invokePreviewCallback(frameWithEan(MINERAL_WATER_EAN, size.width, size.height));
            // Polls until the counter reads '1', that is, until one code has been decoded and
            // matched.
            Ui.waitUntil(() -> "1".equals(((TextView) scanner.findViewById(R.id.foundSkus)).getText().toString()));

            // Back ends the scan; the screen then sets RESULT_OK with the ids it found.
            scanner.onBackPressed();
            assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
            List<String> skuIds = shadowOf(scanner).getResultIntent().getStringArrayListExtra(BarcodesScannerIntent.EXTRA_SKU_IDS);
            assertEquals(1, skuIds.size());
            assertEquals(MINERAL_WATER, skuIds.get(0));
        }
    }

    @Test
    public void codeIsTriedAsSkuCodeThenAsPackageEanThenReportedUnknown() throws Exception {
        try (StandInSync ignored = StandInSync.complete()) {
            Activity activity = Ui.open(Activity.class).get();
            List<ScanResultArgs> found = new ArrayList<>();

            // 'S001' is the product's code and the EAN is its package's; '0000' matches neither,
            // so no result is added for it and a toast is shown.
            new SkuScanResult().onScanned(activity, "S001", bundle -> found.add(new ScanResultArgs(bundle)));
            new SkuScanResult().onScanned(activity, MINERAL_WATER_EAN, bundle -> found.add(new ScanResultArgs(bundle)));
            new SkuScanResult().onScanned(activity, "0000", bundle -> found.add(new ScanResultArgs(bundle)));

            // Two results in scan order: the code match first, carrying the same product id, then
            // the package match.
            assertEquals(2, found.size());
            assertEquals(SkuCodeScanResult.RESULT_TYPE, found.get(0).type());
            assertEquals(UUID.fromString(MINERAL_WATER), found.get(0).id());
            assertEquals(SkuPackageScanResult.RESULT_TYPE, found.get(1).type());
            assertEquals("No product with the code 0000", ShadowToast.getTextOfLatestToast());
        }
    }

    /** The camera the stand-in CameraX opened for the screen. */
    private static Camera cameraOf(LifecycleOwner owner) throws Exception {
        // The private static SESSIONS map of CameraX maps each lifecycle owner to its session;
        // reflection throws NoSuchFieldException if the field is not there.
        Field sessions = CameraX.class.getDeclaredField("SESSIONS");
        sessions.setAccessible(true);
        Object session = ((Map<?, ?>) sessions.get(null)).get(owner);
        Field camera = session.getClass().getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(session);
    }

    /** An NV21 preview frame showing the EAN-13 code in black on white. */
    private static byte[] frameWithEan(String ean, int width, int height) throws Exception {
        // The code spans three quarters of the width and a third of the height: for a 640x480
        // preview it is 480x160.
        BitMatrix code = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, width * 3 / 4, height / 3);
        // NV21 holds width*height luma bytes followed by width*height/2 interleaved chroma bytes,
        // so 640x480 needs 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xFF);
        // Chroma bytes are set to 128, the neutral value, so the frame has no colour and only the
        // luma carries the code.
        for (int i = width * height; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
        // Centred: in the 640x480 example, left is (640 - 480) / 2 = 80 and top is (480 - 160) / 2
        // = 160.
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only luma bytes are written for black modules, at row * width + column.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
