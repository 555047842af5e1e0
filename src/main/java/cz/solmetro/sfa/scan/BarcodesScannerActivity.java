/*
 * Scans barcodes with the back camera through CameraX and collects the matching SKUs, returning
 * their ids when the user leaves. The preview is drawn into a TextureView, and an image analyzer
 * passes each batch of detected barcodes to a callback. That callback skips an immediate repeat,
 * beeps, and hands each new code to a ScanResult resolver whose callback ends in onScan. onScan
 * loads the SKU, directly or through its package, and prepends it to the list shown by the
 * adapter. Both the floating button and the back key go through onBackPressed, which packs the SKU
 * ids into the result intent.
 */
package cz.solmetro.sfa.scan;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.camera.core.CameraX;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageAnalysisConfig;
import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;

import cz.solmetro.amber.barcodescanner.BarCodeAnalyzer;
import cz.solmetro.amber.barcodescanner.ScanResult;
import cz.solmetro.amber.barcodescanner.ScanResultArgs;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.ui.activity.SkuScanResult;
import cz.solmetro.sfa.ui.products.ProductsListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;

public class BarcodesScannerActivity extends FragmentActivityBase {
    private TextureView textureView;
    private ListView listView;
    private TextView foundSkus;
    private FloatingActionButton fab;

    /**
     * Set once to a SkuScanResult; its onScanned turns a raw code into ScanResultArgs delivered to
     * onScan.
     */
    private final ScanResult scanResult;

    /**
     * Found SKUs, newest first and without duplicates; fed to the adapter and returned on back.
     */
    private List<Sku> _skus;
    /**
     * Every distinct value scanned, newest first; it decides between the new-code beep and the
     * repeat beep.
     */
    private List<String> _barcodes;
    /**
     * Lets a code held before the camera over many frames be handled once.
     */
    private String _lastBarcode;
    private ProductsListAdapter _adapter;

    private MediaPlayer _beep7;
    private MediaPlayer _beep9;

    public BarcodesScannerActivity() {
        this.scanResult = new SkuScanResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcodes_scanner_activity);

        textureView = findViewById(R.id.texture_view);
        listView = findViewById(R.id.list_view);
        foundSkus = findViewById(R.id.foundSkus);
        fab = findViewById(R.id.fab);

        // Must be non-null before the camera starts, because the analyzer calls equals on it.
        _lastBarcode = "";
        _barcodes = new ArrayList<>();
        _skus = new ArrayList<>();
        _adapter = new ProductsListAdapter(this, true);

        listView.setAdapter(_adapter);

        _beep7 = MediaPlayer.create(this, R.raw.beep07);
        _beep9 = MediaPlayer.create(this, R.raw.beep09);

        // Start the camera once the texture view has been laid out
        textureView.post(this::startCamera);

        // Leaves the screen through the same path as the back key, so the result is set either
        // way.
        fab.setOnClickListener(view -> {
            onBackPressed();
        });

        updateControls();
    }

    private void startCamera() {
        PreviewConfig previewConfig = new PreviewConfig.Builder()
                .setLensFacing(CameraX.LensFacing.BACK)
                .build();

        Preview preview = new Preview(previewConfig);
        preview.setOnPreviewOutputUpdateListener(output -> {
            // To update the SurfaceTexture, we have to remove it and re-add it
            final ViewGroup parent = (ViewGroup) textureView.getParent();
            parent.removeView(textureView);
            textureView.setSurfaceTexture(output.getSurfaceTexture());
            // Index 0 puts the view back as the parent's first child, so it is drawn beneath its
            // siblings.
            parent.addView(textureView, 0);
        });

        ImageAnalysisConfig imageAnalysisConfig = new ImageAnalysisConfig.Builder().build();
        ImageAnalysis barcodeAnalyzer = new ImageAnalysis(imageAnalysisConfig);
        barcodeAnalyzer.setAnalyzer(new BarCodeAnalyzer(barcodes -> {
            for (FirebaseVisionBarcode barcode : barcodes) {
                Log.d("BarcodesScannerActivity", "Code detected: " + barcode.getRawValue() + ".");

                // This returns from the whole callback, not just this barcode: if a frame yields
                // [A, B] and the last value was A, B is skipped too.
                if (_lastBarcode.equals(barcode.getDisplayValue())) {
                    return Unit.INSTANCE;
                }

                _lastBarcode = barcode.getDisplayValue();

                // A value seen earlier but not just now, as in A, B, A, plays beep09 and is not
                // resolved again.
                if (!_barcodes.contains(barcode.getDisplayValue())) {
                    _beep7.start();

                    _barcodes.add(0, barcode.getDisplayValue());

                    // Resolution errors are printed and swallowed so the analyzer keeps running;
                    // the value is already in _barcodes, so it is not retried.
                    try {
                        scanResult.onScanned(this, barcode.getDisplayValue(), (result) -> {
                            this.onScan(new ScanResultArgs(result));
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    _beep9.start();
                }
            }

            return Unit.INSTANCE;
        }));

        // Binds preview and analysis to this activity's lifecycle, so the camera starts and stops
        // with it.
        CameraX.bindToLifecycle(this, preview, barcodeAnalyzer);
    }

    private void onScan(ScanResultArgs args) {
        UUID skuId = null;
        // Only two result types are recognised, by their full type strings: a package id is mapped
        // to its SKU, and a SKU id is used directly. Any other type leaves skuId null and changes
        // nothing.
        if (args.type().equals("cz.solmetro.sfa.ui.activity.SkuPackageScanResult.SkuPackageId")) {
            SkuPackage skuPackage = getDao(SkuPackage.class).load(args.id());
            skuId = skuPackage.getSkuUid();
        } else if (args.type().equals("cz.solmetro.sfa.ui.activity.SkuCodeScanResult.SkuId")) {
            skuId = args.id();
        }

        if (skuId != null) {
            Sku sku = getDao(Sku.class).load(skuId);

            // Relies on Sku.equals, so two packages of one SKU yield a single row.
            if (!_skus.contains(sku)) {
                _skus.add(0, sku);
            }

            // The whole list is handed over again on each scan, then the list view is told to
            // redraw.
            _adapter.setItems(_skus);
            _adapter.notifyDataSetChanged();

            updateControls();
        }
    }

    private void updateControls() {
        foundSkus.setText(String.valueOf(_adapter.getCount()));
    }

    @Override
    public void onBackPressed() {
        // Ids are stored as strings in list order, newest first.
        List<String> skuIds = new ArrayList<>();
        for (Sku sku : _skus) {
            skuIds.add(sku.getId().toString());
        }

        Intent returnData = new Intent();
        // The cast holds because skuIds was created as an ArrayList.
        returnData.putStringArrayListExtra(BarcodesScannerIntent.EXTRA_SKU_IDS, (ArrayList<String>) skuIds);
        // Always RESULT_OK, even when no SKU was found and the list is empty.
        setResult(RESULT_OK, returnData);

        super.onBackPressed();
    }
}
