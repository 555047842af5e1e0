/*
 * Checked exception with no message, used to signal a cancellation by the user.
 */
package cz.solmetro.amber.sync.exceptions;

public class UserCancellationException extends Exception {
    private static final long serialVersionUID = 8853720514850563812L;

    public UserCancellationException() {
    }
}
