/*
 * Declares a generic supplier of a T value whose retrieval may throw any Exception.
 */
package cz.solmetro.amber.common;

public interface Value <T>{
    T value() throws Exception;
}
