// Stand-in for Firebase ML Kit Vision, com.google.firebase:firebase-ml-vision (not served by a registry): FirebaseVisionBarcode, one barcode found in an image: its raw text and the
// text to show for it.
package com.google.firebase.ml.vision.barcode;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

/**
 * Has no getFormat, getBoundingBox or getValueType, which ML Kit's barcode has.
 */
public class FirebaseVisionBarcode {
    private final String rawValue;
    private final String displayValue;

    FirebaseVisionBarcode(Result result) {
        this.rawValue = result.getText();
        this.displayValue = ResultParser.parseResult(result).getDisplayResult();
    }

    /**
     * The encoded text as read, e.g. "8594001234567" for an EAN-13.
     */
    public String getRawValue() {
        return rawValue;
    }

    /**
     * The text in readable form; for plain codes (EAN, Code 128, a URL) the same as the raw value.
     */
    public String getDisplayValue() {
        return displayValue;
    }
}
