/*
 * String worked out when asked for, which may throw while it is being computed.
 */
package cz.solmetro.amber;

public interface Text {
    public String asString() throws Exception;
}
