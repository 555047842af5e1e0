/*
 * Carries the login name with the old and new password hashes for a password change.
 * UserPasswordChangeLoader serializes it to JSON and uses REQUEST_IDENTIFIER as the URL index of
 * the custom request.
 */
package cz.solmetro.amber.changepassword;

public class UserPasswordChangeRequest {

    // #region Const and Members

    public static final String REQUEST_IDENTIFIER = "UserPasswordChangeRequest";

    /**
     * All three fields are set once in the constructor and are also exposed through the getters
     * below.
     */
    public final String userLoginName;

    public final String oldPasswordHash;

    public final String newPasswordHash;

    // #endregion


    // #region Ctor

    public UserPasswordChangeRequest(String userLoginName, String oldPasswordHash, String newPasswordHash) {
        this.userLoginName = userLoginName;
        this.oldPasswordHash = oldPasswordHash;
        this.newPasswordHash = newPasswordHash;
    }

    // #endregion


    // #region Getters

    public String getUserloginName() {
        return userLoginName;
    }

    public String getOldPasswordHash() {
        return oldPasswordHash;
    }

    public String getNewPasswordHash() {
        return newPasswordHash;
    }

    // #endregion
}
