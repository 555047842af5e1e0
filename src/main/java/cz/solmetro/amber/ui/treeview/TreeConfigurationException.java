/*
 * Unchecked exception that carries only a message, for errors in how a tree is configured.
 */
package cz.solmetro.amber.ui.treeview;

public class TreeConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TreeConfigurationException (String detailMessage) {
        super(detailMessage);
    }
}
