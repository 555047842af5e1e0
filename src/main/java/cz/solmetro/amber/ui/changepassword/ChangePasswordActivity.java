/*
 * Lets the signed-in user change their password against server-side rules. On resume it loads the
 * password rules through one loader, then shows them as a checklist that turns green or red as the
 * new password is typed. On click it checks that both new entries match and satisfy the loaded
 * rules, then starts a second loader that sends the username and the hashed old and new passwords.
 * Its result either stores the new password and change time, or re-enables the form with an error.
 * The rules field and the two password fields are shared between the click handler, the text
 * watcher and the loader callbacks.
 */
package cz.solmetro.amber.ui.changepassword;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.changepassword.UserPasswordChangeLoader;
import cz.solmetro.amber.changepassword.UserPasswordChangeResponse;
import cz.solmetro.amber.changepassword.UserPasswordRules;
import cz.solmetro.amber.changepassword.UserPasswordRulesLoader;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.EncryptionUtils;
import cz.solmetro.amber.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChangePasswordActivity extends FragmentActivityBase {

    /**
     * Akce pro informaci o progresu zmeny hesla
     */
    public static final String ACTION_CHANGE_PASSWORD_PROGRESS = "cz.solmetro.amber.ui.changepassword.ChangePasswordActivity.ChangePasswordProgress";
    /**
     * Distinct loader ids keep the rules request and the change request independent in the same
     * LoaderManager.
     */
    private static final int GET_RULES_LOADER = 0;
    private static final int CHANGE_PASSWORD_LOADER = 1;
    @IView
    Button btnChange;
    @IView
    TextView lblMinimalLengthCharacters;
    @IView
    TextView lblContainCapitalAndSmallLetter;
    @IView
    TextView lblContainNumerCharacter;
    @IView
    TextView lblContainSpecialCharacter;
    @IView
    ImageView imgMinimalLengthCharacters;
    @IView
    ImageView imgContainCapitalAndSmallLetter;
    @IView
    ImageView imgContainNumerCharacter;
    @IView
    ImageView imgContainSpecialCharacter;
    @IView
    View pnlContainCapitalAndSmallLetter;
    @IView
    View pnlContainNumerCharacter;
    @IView
    View pnlContainSpecialCharacter;
    @IView
    View pnlChanging;
    @IView
    TextView lblStatus;
    @IView
    EditText txtCurrentPassword;
    @IView
    EditText txtNewPassword;
    @IView
    EditText txtNewPassword2;
    @IView
    View pnlLoading;
    @IView
    View pnlDetail;
    /**
     * Read by the change loader's onCreateLoader, so both must be set before that loader is
     * started.
     */
    private String newPassword;
    private String oldPassword;

    /**
     * Stays null until the rules loader delivers data; while null, updateRules does nothing and
     * isPasswordValid rejects every password.
     */
    private UserPasswordRules _rules = null;

    private LoaderManager.LoaderCallbacks<UserPasswordRules> _getRulersLoader = new LoaderManager.LoaderCallbacks<UserPasswordRules>() {
        @NonNull
        @Override
        public Loader<UserPasswordRules> onCreateLoader(int id, Bundle args) {
            return new UserPasswordRulesLoader(ChangePasswordActivity.this);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<UserPasswordRules> loader, UserPasswordRules data) {
            pnlLoading.setVisibility(View.GONE);
            pnlDetail.setVisibility(View.VISIBLE);
            // A null result means the rules could not be obtained; the form is hidden again and
            // only the error status is shown.
            if (data != null) {
                _rules = data;
                updateRules();
            } else {
                pnlDetail.setVisibility(View.GONE);
                updateStatus(getString(R.string.password_rulers_error));
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<UserPasswordRules> loader) {
        }

    };

    private LoaderManager.LoaderCallbacks<UserPasswordChangeResponse> _changePasswordLoader = new LoaderManager.LoaderCallbacks<UserPasswordChangeResponse>() {
        @NonNull
        @Override
        public Loader<UserPasswordChangeResponse> onCreateLoader(int id, Bundle args) {
            // Each password is hashed with SHA-1 and the hex or text result is then hashed with
            // SHA-256, and only these hashes are sent with the stored username.
            return new UserPasswordChangeLoader(ChangePasswordActivity.this, SfaPreferences.getUsername(),
                    EncryptionUtils.toSHA256(EncryptionUtils.toSHA1(oldPassword)),
                    EncryptionUtils.toSHA256(EncryptionUtils.toSHA1(newPassword)));
        }

        @Override
        public void onLoadFinished(@NonNull Loader<UserPasswordChangeResponse> loader, UserPasswordChangeResponse response) {
            pnlChanging.setVisibility(View.INVISIBLE);
            if (response != null) {
                // On success the button and inputs stay disabled, so the same change cannot be
                // submitted twice from this screen.
                if (response.getWasSuccessfull()) {
                    setResult(Activity.RESULT_OK);
                    // The plain new password is what gets stored locally, not the hash sent to the
                    // server.
                    SfaPreferences.setPassword(newPassword);

                    Date changedDate = new Date();
                    User currentUser = Application.getInstance().getAmberConfig().getCurrentUser();
                    if (currentUser != null)
                        currentUser.setPasswordChangedDatetime(changedDate);
                    updateStatus(getString(R.string.changing_password_was_successful) +
                            ". \n" +
                            getString(R.string.last_password_changed_date,
                                    SimpleDateFormat.getDateTimeInstance().format(changedDate)));
                } else {
                    // The server's result text is appended only when present, e.g. "not successful
                    // - too short" versus just "not successful".
                    updateStatus(getString(R.string.changing_password_was_not_successful)
                            + (response.getResultText() == null ? "" : " - " + response.getResultText()));
                    btnChange.setEnabled(true);
                    txtCurrentPassword.setEnabled(true);
                    txtNewPassword.setEnabled(true);
                    txtNewPassword2.setEnabled(true);
                }
            } else {
                // A null response re-enables the form but leaves the status text unchanged.
                btnChange.setEnabled(true);
                txtCurrentPassword.setEnabled(true);
                txtNewPassword.setEnabled(true);
                txtNewPassword2.setEnabled(true);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<UserPasswordChangeResponse> loader) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on, so it does not turn off while a request runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once to stop repeated taps; every early return below re-enables it.
                btnChange.setEnabled(false);
                newPassword = txtNewPassword.getText().toString();
                // Test pro stejnost hesel
                if (!newPassword.equals(txtNewPassword2.getText().toString())) {
                    showDialogWithMessage(getString(R.string.sync_state_warning),
                            getString(R.string.passwords_is_not_identical));
                    btnChange.setEnabled(true);
                    return;
                }
                // Test pro platne heslo
                if (!isPasswordValid(newPassword)) {
                    showDialogWithMessage(getString(R.string.sync_state_warning),
                            getString(R.string.new_password_is_not_valid));
                    btnChange.setEnabled(true);
                    return;
                }

                // The old password is captured only after the new one has passed both checks.
                oldPassword = txtCurrentPassword.getText().toString();
                pnlChanging.setVisibility(View.VISIBLE);

                txtCurrentPassword.setEnabled(false);
                txtNewPassword.setEnabled(false);
                txtNewPassword2.setEnabled(false);

                // initLoader would reuse an existing loader and redeliver its old result.
                // Destroying it first makes initLoader build a fresh request with the passwords
                // just entered.
                if (getSupportLoaderManager().getLoader(CHANGE_PASSWORD_LOADER) != null) {
                    getSupportLoaderManager().destroyLoader(CHANGE_PASSWORD_LOADER);
                }

                getSupportLoaderManager().initLoader(CHANGE_PASSWORD_LOADER, null,
                        _changePasswordLoader);
            }
        });

        // The progress panel is hidden but keeps its layout space (INVISIBLE, not GONE).
        pnlChanging.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The form is hidden and the loading panel shown until the rules callback swaps them. On
        // later resumes initLoader reuses the existing rules loader and redelivers its data.
        pnlDetail.setVisibility(View.GONE);
        pnlLoading.setVisibility(View.VISIBLE);
        getSupportLoaderManager().initLoader(GET_RULES_LOADER, null, _getRulersLoader);
        txtNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates the checklist on every edit of the new password.
                updateRules();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Date changedDate = null;
        User currentUser = Application.getInstance().getAmberConfig().getCurrentUser();
        if (currentUser != null)
            changedDate = currentUser.getPasswordChangedDatetime();
        // The last change time is shown only when a current user exists and has one recorded.
        if (changedDate != null)
            updateStatus(getString(R.string.last_password_changed_date,
                    SimpleDateFormat.getDateTimeInstance().format(changedDate)));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.change_password_activity;
    }

    /**
     * Aktualizuje zobrazeni pravidel pro nove heslo
     */
    private void updateRules() {
        if (_rules == null)
            return;

        // The count is passed both to choose the plural form and as the format argument, e.g. 8
        // picks the "other" form and fills in 8.
        lblMinimalLengthCharacters.setText(getResources().
                getQuantityString(R.plurals.minimal_length_characters,
                        _rules.getMinPasswordLength(), _rules.getMinPasswordLength()));

        // Only rules the server requires get a visible row; the length row is always shown.
        pnlContainCapitalAndSmallLetter.setVisibility(_rules.getCapitalAndSmallLetterRequired() ? View.VISIBLE : View.GONE);
        pnlContainNumerCharacter.setVisibility(_rules.getNumericCharRequired() ? View.VISIBLE : View.GONE);
        pnlContainSpecialCharacter.setVisibility(_rules.getSpecialCharRequired() ? View.VISIBLE : View.GONE);

        // Also refreshes the newPassword field, which the click handler reassigns anyway before
        // using it.
        newPassword = txtNewPassword.getText().toString();

        // With a minimum of 8, "abc12" (length 5) shows red and "abcdefgh" shows green.
        lblMinimalLengthCharacters.setTextColor(newPassword.length() >= _rules.getMinPasswordLength() ? Color.GREEN : Color.RED);
        imgMinimalLengthCharacters.setImageResource(newPassword.length() >= _rules.getMinPasswordLength() ? R.drawable.finish_icon : R.drawable.ic_nothing);

        // Needs at least one ASCII lowercase and one ASCII uppercase letter: "Abc" passes, while
        // "abc" and "ABC" do not.
        lblContainCapitalAndSmallLetter.setTextColor(newPassword.matches(".*[a-z].*") && newPassword.matches(".*[A-Z].*") ? Color.GREEN : Color.RED);
        imgContainCapitalAndSmallLetter.setImageResource(newPassword.matches(".*[a-z].*") && newPassword.matches(".*[A-Z].*") ? R.drawable.finish_icon : R.drawable.ic_nothing);

        lblContainNumerCharacter.setTextColor(newPassword.matches(".*\\d.*") ? Color.GREEN : Color.RED);
        imgContainNumerCharacter.setImageResource(newPassword.matches(".*\\d.*") ? R.drawable.finish_icon : R.drawable.ic_nothing);

        // Passes if any character is in the listed punctuation set, e.g. "pass!" matches on '!';
        // letters, digits and spaces never match.
        lblContainSpecialCharacter.setTextColor(newPassword.matches(".*[`~!@#$%^&*()\\-_=+\\\\|\\[{\\]};:'\",<.>/?].*") ? Color.GREEN : Color.RED);
        imgContainSpecialCharacter.setImageResource(newPassword.matches(".*[`~!@#$%^&*()\\-_=+\\\\|\\[{\\]};:'\",<.>/?].*") ? R.drawable.finish_icon : R.drawable.ic_nothing);
    }

    /**
     * Overi, zda heslo splnuje nactena pravidla
     */
    private boolean isPasswordValid(String password) {
        // Applies the same tests as the checklist, but only those the rules require; the length
        // minimum always applies. With a minimum of 8 and digits required, "Password" fails and
        // "Password1" passes.
        if (_rules == null)
            return false;
        if (password.length() < _rules.getMinPasswordLength())
            return false;
        if (_rules.getCapitalAndSmallLetterRequired() && !password.matches(".*[a-z].*"))
            return false;
        if (_rules.getCapitalAndSmallLetterRequired() && !password.matches(".*[A-Z].*"))
            return false;
        if (_rules.getNumericCharRequired() && !password.matches(".*\\d.*"))
            return false;
        if (_rules.getSpecialCharRequired() && !password.matches(".*[`~!@#$%^&*()\\-_=+\\\\|\\[{\\]};:'\",<.>/?].*"))
            return false;
        return true;
    }

    /**
     * Updateova status v Ovladacich prvku Activity
     */
    public void updateStatus(String status) {
        // A null status or an unbound label is silently ignored.
        if (lblStatus != null && status != null)
            lblStatus.setText(status);
    }

    @Override
    public void onBackPressed() {
        // Back is refused with a toast while any loader, including the rules request, is still
        // running.
        if (getSupportLoaderManager().hasRunningLoaders())
            ScreenUtils.showToast(this, R.string.background_process_not_complete);
        else
            super.onBackPressed();
    }

    private void showDialogWithMessage(String title, String message) {
        // Uses the InformationDialog fragment with a single OK button; the tag is shared by every
        // message shown this way.
        InformationDialog.newInstance(null, title, message,
                getString(R.string.ok))
                .show(getSupportFragmentManager(), "InformationDialog");
    }

}
