/*
 * Declares one accessor that exposes an object as an Android Bundle.
 */
package cz.solmetro.amber.common;

import android.os.Bundle;

public interface BundleEx {
    Bundle asBundle();
}
