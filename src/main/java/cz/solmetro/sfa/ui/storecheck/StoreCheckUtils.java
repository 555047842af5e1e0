/*
 * Holds two public mutable static fields, shared process-wide, and no methods.
 */
package cz.solmetro.sfa.ui.storecheck;

import java.util.UUID;

public class StoreCheckUtils {
    public static int lastOrdinalNumber;
    public static UUID forActivityStoreCheck;
}
