/*
 * Declares a single yes-or-no query telling whether an implementing value is allowed.
 */
package cz.solmetro.amber.entities;

public interface IAllowableEnum {

    boolean isAllowed();
}
