/*
 * Static, mutable switches read by the material loading and picking templates while they build
 * their sections.
 */
package cz.solmetro.sfa.printing.vanselling;

public final class PrintTemplateConfig {

    public static boolean isPrintHeaderInMaterialLoadingTemplateRequired = true;

    public static boolean isPrintSkuMovementCodeInMaterialMovementTemplateRequired = false;

    public static boolean isPrintStoreInMaterialMovementTemplateRequired = true;

}
