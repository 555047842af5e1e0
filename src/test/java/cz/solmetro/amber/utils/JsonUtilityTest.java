/*
 * Checks JsonUtility's readers against one JSON row. A required key that is absent or JSON null
 * throws JSONException, while the optional form of the same read returns null. Each wire encoding
 * decodes to its value type, and a present enum code that no constant has throws even when the
 * value is optional. A last test pins the two chained EncryptionUtils digests to fixed Base64
 * strings.
 */
package cz.solmetro.amber.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
// The plain Application: these readers need no application set-up.
@Config(application = android.app.Application.class)
public class JsonUtilityTest {

    /**
     * A minimal ISfaEnum whose constants are told apart by a single char code. GetEnum and
     * GetEnumCollection are expected to map the codes in the row to these constants.
     */
    private enum State implements ISfaEnum {
        ACTIVE('A'), INACTIVE('I');

        private final char _value;

        State(char value) {
            _value = value;
        }

        @Override
        public char getValue() {
            return _value;
        }
    }

    /**
     * A fresh object for each call, so no test sees another's changes. ParentId is JSON null and
     * ValidFrom is a digit string read as an SfaDate of the same integer. Changed is a number read
     * as epoch milliseconds, Price a decimal string and Amount a plain JSON number. State holds
     * one code and Kinds two codes written together.
     */
    private static JSONObject row() throws JSONException {
        return new JSONObject("{\"Id\":\"3f2504e0-4f89-11d3-9a0c-0305e82c3301\",\"ParentId\":null,"
                + "\"ValidFrom\":\"20261214\",\"Changed\":1765670400000,\"Price\":\"12.50\",\"Amount\":3,"
                + "\"State\":\"I\",\"Kinds\":\"AI\"}");
    }

    @Test
    public void requiredMissingOrNullKeyThrowsAndOptionalGivesNull() throws Exception {
        JSONObject json = row();
        // A key mapped to JSON null and a key not present at all must both count as missing.
        for (String key : new String[] {"ParentId", "NoSuchKey"}) {
            try {
                JsonUtility.GetUUID(json, key, false);
                fail("required " + key + " must throw");
            } catch (JSONException expected) {
                // required value absent
            }
            // The optional flag turns each of the same two cases into a null result.
            assertNull(JsonUtility.GetUUID(json, key, true));
        }
        assertNull(JsonUtility.GetSfaDate(json, "NoSuchKey", true));
        assertNull(JsonUtility.GetEnum(json, "NoSuchKey", true, State.class));
        // GetString takes no required flag and gives null for an absent key.
        assertNull(JsonUtility.GetString(json, "NoSuchKey"));
    }

    @Test
    public void decodesTheWireEncodings() throws Exception {
        JSONObject json = row();
        assertEquals(UUID.fromString("3f2504e0-4f89-11d3-9a0c-0305e82c3301"), JsonUtility.GetUUID(json, "Id", false));
        assertEquals(new SfaDate(20261214), JsonUtility.GetSfaDate(json, "ValidFrom", false));
        assertEquals(new Date(1765670400000L), JsonUtility.GetDate(json, "Changed", false));
        // compareTo checks only the numeric value, not how it is written, so "12.50" read from the
        // row matches 12.5.
        assertEquals(0, new SfaDecimal("12.5").compareTo(JsonUtility.GetSfaDecimal(json, "Price", false)));
        // Amount is a JSON number rather than a string, so GetSfaDecimal must accept both forms.
        assertEquals(0, new SfaDecimal(3).compareTo(JsonUtility.GetSfaDecimal(json, "Amount", false)));
        assertEquals(State.INACTIVE, JsonUtility.GetEnum(json, "State", false, State.class));
        assertEquals(2, JsonUtility.GetEnumCollection(json, "Kinds", false, State.class).size());
        try {
            // Here the flag is true, yet the key is present: optional only covers absence, and an
            // unmatched code still throws.
            JsonUtility.GetEnum(new JSONObject("{\"State\":\"X\"}"), "State", true, State.class);
            fail("an unknown enum code must throw");
        } catch (JSONException expected) {
            // no constant has code X
        }
    }

    @Test
    public void storedPasswordIsBase64Sha256OfBase64Sha1() {
        // SHA-1 of "abc" is the FIPS 180 test vector a9993e36...9cd0d89d.
        String sha1 = EncryptionUtils.toSHA1("abc");
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", sha1);
        // toSHA256 is applied to the Base64 text that toSHA1 returned, so the expected value
        // depends on both steps.
        assertEquals("m6OloeRVccWaqKhDJZehs2MOagQLKNn7cHcehFcUHsc=", EncryptionUtils.toSHA256(sha1));
    }
}
