/*
 * Resolves ISfaEnum constants by their one-character code, plain enums by name, and IAllowableEnum
 * constants by their isAllowed flag, reading the constants through Class.getEnumConstants.
 */
package cz.solmetro.amber.utils;

import cz.solmetro.amber.entities.IAllowableEnum;
import cz.solmetro.amber.entities.ISfaEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookups of enum constants by their ISfaEnum code or by name.
 */
public final class EnumUtils {

    private EnumUtils() {
    }

    /**
     * The constant whose getValue() is the first character of value, e.g. "A" for a constant
     * coded 'A'. Null or empty text gives null.
     *
     * @throws IllegalArgumentException when no constant has that code
     */
    public static <T extends ISfaEnum> T valueToEnum(Class<T> enumClass, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        // Only the first character is compared, so "AB" resolves like "A".
        return valueToEnum(enumClass, value.charAt(0));
    }

    /**
     * @throws IllegalArgumentException when no constant of enumClass has the code value
     */
    public static <T extends ISfaEnum> T valueToEnum(Class<T> enumClass, char value) {
        T[] constants = enumClass.getEnumConstants();
        // getEnumConstants returns null for a class that is not an enum, and that case ends in the
        // exception below.
        if (constants != null) {
            for (T constant : constants) {
                // If two constants share a code, the first in declaration order wins.
                if (constant.getValue() == value) {
                    return constant;
                }
            }
        }
        throw new IllegalArgumentException("No " + enumClass.getSimpleName() + " has the value '" + value + "'");
    }

    /**
     * The constant with the given name(), e.g. "NAME".
     *
     * @throws IllegalArgumentException when no constant has that name, NullPointerException when
     *                                  name is null
     */
    public static <T extends Enum<T>> T nameToEnum(Class<T> enumClass, String name) {
        // The name must match exactly, including case, so "name" does not find NAME.
        return Enum.valueOf(enumClass, name);
    }

    /**
     * The constants that report isAllowed(), in declaration order.
     */
    public static <T extends IAllowableEnum> List<T> getAllowed(Class<T> enumClass) {
        // Each call returns a new list, which is empty when nothing is allowed or the class is not
        // an enum.
        List<T> allowed = new ArrayList<>();
        T[] constants = enumClass.getEnumConstants();
        if (constants != null) {
            for (T constant : constants) {
                if (constant.isAllowed()) {
                    allowed.add(constant);
                }
            }
        }
        return allowed;
    }
}
