/*
 * Builds an Android Intent; building it may throw any checked Exception.
 */
package cz.solmetro.amber.common;

import android.content.Intent;

public interface IntentEx {
    Intent asIntent() throws Exception;
}
