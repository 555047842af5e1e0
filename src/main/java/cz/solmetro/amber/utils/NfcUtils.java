/*
 * Reads the text of the first record in an NDEF message, treating its payload as a Text record: a
 * status byte, then the language code, then the text.
 */
package cz.solmetro.amber.utils;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import cz.solmetro.amber.entities.LogMessage;

import java.io.UnsupportedEncodingException;

public class NfcUtils {

	public static String readTextfromMessage(NdefMessage msg) {
        String result = null;
        NdefRecord[] records = msg.getRecords();
        // A message with no records gives null.
        if (records != null && records.length > 0) {
            result = getTextFromNdefRecord(records[0]);
        }
        return result;
    }

    public static String getTextFromNdefRecord(final NdefRecord record) {
        String result;
        try {
            byte[] payload = record.getPayload();

            // The high bit of the status byte selects UTF-16; when it is clear the text is UTF-8.
            String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";

            // Lower six bits of the status byte hold the language code length
            int langCodeLen = payload[0] & 0077;

            // Skips the status byte and the language code. For a status byte of 2 with code "en",
            // the text starts at index 3 and runs to the end.
            result = new String(payload, langCodeLen + 1, payload.length - langCodeLen - 1, textEncoding);

        } catch (UnsupportedEncodingException e) {
            // An unsupported encoding is logged, and the method returns null.
            LogMessage.logException("NFC", "getTextFromNdefRecord", e);
            result = null;
        }
        return result;
    }

}
