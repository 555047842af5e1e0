/*
 * Drives a CameraX preview and a barcode analysis; each new code goes to the intent's ScanResult,
 * whose callback resolves a SKU, and a dialog then asks for the price and produces a PriceTag. The
 * tags form a list, newest first, that is mirrored into the ResultsView after every change and
 * handed back as the activity result on Back or the floating button. Two sounds tell a new code
 * from one read before.
 */
package cz.solmetro.sfa.ai;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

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
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.ui.activity.SkuCodeScanResult;
import cz.solmetro.sfa.ui.activity.SkuPackageScanResult;
import cz.solmetro.sfa.ui.activity.SkuScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import kotlin.Unit;

/**
 * Reads the price tags on a shelf: the camera finds the tag's barcode, the scan result of the
 * intent turns it into a SKU, and the user confirms the price printed on the tag (offered with
 * the SKU's list price). Back returns the tags read under "SkuPriceTags" and their SKU ids under
 * PriceTagsScannerIntent.EXTRA_SKU_IDS. Off unless SfaConfig.enabledAIModule is on: the screen then
 * only says so and closes.
 */
public class PriceTagsScannerActivity extends FragmentActivityBase {

    public static final String EXTRA_PRICE_TAGS = "SkuPriceTags";

    private AutoFitTextureView textureView;
    private ResultsView resultsView;

    private ScanResult scanResult;
    /**
     * Newest first, one tag per SKU; an ArrayList because the result intent takes a parcelable
     * ArrayList.
     */
    private final ArrayList<PriceTag> priceTags = new ArrayList<>();
    /**
     * Every code ever handed to the scan result, in reading order; it only grows.
     */
    private final List<String> codes = new ArrayList<>();
    private String lastCode = "";

    private MediaPlayer beep7;
    private MediaPlayer beep9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Price tag recognition is a module of its own, off unless the build turns it on.
        if (!SfaConfig.enabledAIModule) {
            // Returns before the views and players are set up, so onDestroy has to cope with null
            // players.
            ScreenUtils.showToast(this, R.string.visits_price_tags_disabled);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        textureView = findViewById(R.id.texture_view);
        resultsView = findViewById(R.id.results);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> onBackPressed());

        // The intent may carry its own ScanResult; SkuScanResult is the fallback.
        scanResult = new PriceTagsScannerIntent(getIntent()).scanResult();
        if (scanResult == null) {
            scanResult = new SkuScanResult();
        }

        beep7 = MediaPlayer.create(this, R.raw.beep07);
        beep9 = MediaPlayer.create(this, R.raw.beep09);

        // Posted to the view, so the camera starts after onCreate has returned.
        textureView.post(this::startCamera);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.visits_price_tags_scanner_activity;
    }

    private void startCamera() {
        PreviewConfig previewConfig = new PreviewConfig.Builder()
                .setLensFacing(CameraX.LensFacing.BACK)
                .build();

        Preview preview = new Preview(previewConfig);
        // Called whenever CameraX gives a new preview output.
        preview.setOnPreviewOutputUpdateListener(output -> {
            // The texture view is put back so that it takes the new surface texture.
            final ViewGroup parent = (ViewGroup) textureView.getParent();
            parent.removeView(textureView);
            textureView.setSurfaceTexture(output.getSurfaceTexture());
            // Index 0 puts the preview back under its siblings, so the results list and the button
            // are still drawn over it.
            parent.addView(textureView, 0);
        });

        ImageAnalysis analysis = new ImageAnalysis(new ImageAnalysisConfig.Builder().build());
        analysis.setAnalyzer(new BarCodeAnalyzer(barcodes -> {
            for (FirebaseVisionBarcode barcode : barcodes) {
                onCode(barcode.getDisplayValue());
            }
            // The analyzer takes a Kotlin function, which has to return Unit.
            return Unit.INSTANCE;
        }));

        // Preview and analysis start and stop with this activity's lifecycle.
        CameraX.bindToLifecycle(this, preview, analysis);
    }

    /**
     * A code read from a tag. The same code held in view is reported frame after frame and is
     * ignored; a tag read before only beeps.
     */
    void onCode(String code) {
        if (code == null || code.equals(lastCode)) {
            return;
        }
        // Set before the checks below, so a different code in between lets the same code through
        // again: reading A, B, A takes the second A to the duplicate check, where it only beeps.
        lastCode = code;

        if (codes.contains(code)) {
            beep9.start();
            return;
        }
        beep7.start();
        // Recorded before the lookup, so reading the code again only beeps even when the lookup
        // found no SKU.
        codes.add(code);

        try {
            // A failing lookup is logged and swallowed; later codes are still handled.
            scanResult.onScanned(this, code, result -> onScan(new ScanResultArgs(result)));
        } catch (Exception e) {
            LogMessage.logException(e);
        }
    }

    private void onScan(ScanResultArgs args) {
        UUID skuId = null;
        // A package code leads to the package's SKU and a SKU code result carries the SKU id
        // itself; any other result type adds nothing.
        if (SkuPackageScanResult.RESULT_TYPE.equals(args.type())) {
            SkuPackage skuPackage = getDao(SkuPackage.class).load(args.id());
            skuId = skuPackage.getSkuUid();
        } else if (SkuCodeScanResult.RESULT_TYPE.equals(args.type())) {
            skuId = args.id();
        }
        if (skuId == null) {
            return;
        }

        Sku sku = getDao(Sku.class).load(skuId);
        askPrice(sku);
    }

    private void askPrice(final Sku sku) {
        final EditText input = new EditText(this);
        // Opens a numeric keyboard that allows a decimal separator.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (sku.getPricePerBasicUnit() != null) {
            // Prefilled in Locale.US so the point is the separator, e.g. 12.5 shows as 12.50,
            // which parsePrice reads back.
            input.setText(String.format(Locale.US, "%.2f", sku.getPricePerBasicUnit().doubleValue()));
        }

        // OK adds a tag even when the text cannot be read, then with a null price; Cancel adds
        // nothing.
        new AlertDialog.Builder(this)
                .setTitle(sku.getName())
                .setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> addPriceTag(sku, parsePrice(input.getText().toString())))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Accepts a decimal comma as well as a point; anything unreadable gives null (no price).
     */
    static Double parsePrice(String text) {
        if (text == null) {
            return null;
        }
        // Spaces are dropped and a comma becomes a point: " 1 234,50 " becomes 1234.50 and gives
        // 1234.5. Only the plain space is removed, so any other whitespace inside the number makes
        // it unreadable.
        String normalized = text.trim().replace(" ", "").replace(',', '.');
        if (normalized.isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(normalized);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    void addPriceTag(Sku sku, Double price) {
        // A tag read again replaces the price read before.
        for (int i = 0; i < priceTags.size(); i++) {
            // Matched by Sku.equals; the older tag is removed so that only the new one goes to the
            // front.
            if (priceTags.get(i).getSku().equals(sku)) {
                priceTags.remove(i);
                break;
            }
        }
        priceTags.add(0, new PriceTag(sku, price));

        // The whole list is rebuilt each time, newest first, each row keyed by the SKU id with
        // confidence 1.
        List<Classifier.Recognition> recognitions = new ArrayList<>();
        for (PriceTag tag : priceTags) {
            // Shown in the default locale, unlike the US-formatted prefill; a tag without a price
            // shows ?.
            String title = getString(R.string.visits_price_tag_price_title, tag.getPrice() == null ? "?" : String.format(Locale.getDefault(), "%.2f", tag.getPrice()));
            recognitions.add(new Classifier.Recognition(tag.getSku().getId().toString(), tag.getSku().getName() + " - " + title, 1f));
        }
        resultsView.setResults(recognitions);
    }

    @Override
    public void onBackPressed() {
        ArrayList<String> skuIds = new ArrayList<>();
        for (PriceTag tag : priceTags) {
            // getSku may load each SKU from the database here.
            skuIds.add(tag.getSku().getId().toString());
        }

        Intent result = new Intent();
        result.putParcelableArrayListExtra(EXTRA_PRICE_TAGS, priceTags);
        result.putStringArrayListExtra(PriceTagsScannerIntent.EXTRA_SKU_IDS, skuIds);
        // Set before Back is handed on, so the result is in place when the activity ends; it is
        // always RESULT_OK, with empty lists when nothing was read.
        setResult(RESULT_OK, result);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate stopped early because the module is off.
        if (beep7 != null) {
            beep7.release();
        }
        if (beep9 != null) {
            beep9.release();
        }
    }
}
