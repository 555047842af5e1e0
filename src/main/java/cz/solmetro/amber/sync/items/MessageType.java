/*
 * Kind of a progress Message: INFO is the default, WARNING the only other value.
 */
package cz.solmetro.amber.sync.items;

public enum MessageType
{
    INFO(),
    WARNING();
}
