/*
 * Diagnostics settings screen. Each preference either opens a tool screen directly or starts a
 * background task behind a modal progress dialog. Backup, restore and load test (when no test is
 * running) first pass a security check, and the approved action is identified by an int carried in
 * the check's arguments bundle. Backup and restore then open a system file picker, and
 * onActivityResult turns the chosen Uri into the matching task. Every task reports back to
 * onTaskFinished, which closes the dialog, shows the result text and, after a successful update
 * download, starts the installation.
 */
package cz.solmetro.sfa.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.ApkArticle;
import cz.solmetro.amber.sync.loadtest.SyncLoadTestService;
import cz.solmetro.amber.ui.logmessage.LogMessageActivity;
import cz.solmetro.amber.ui.uncaughtexception.UncaughtExceptionListActivity;
import cz.solmetro.amber.utils.IAsyncTaskListener;
import cz.solmetro.amber.utils.IntentUtils;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.dialogs.SecurityCheckFragment;

/**
 * Fragment for diagnostic tools.<br>
 */
public class DiagnosticsFragment extends PreferenceFragmentCompat implements IAsyncTaskListener, SecurityCheckFragment.Listener, ResetDataDialog.Listener {
    /**
     * Bundle key that carries the requested action id through the security check to onAuthorized.
     */
    private static final String SECURITY_IDENTIFICATION_KEY = "cz.solmetro.sfa.ui.settings.DiagnosticsFragment.SecurityIdentificationKey";
    /**
     * Action ids that onAuthorized switches on; their values must stay distinct.
     */
    private static final int SECURITY_IDENTIFICATION_LOAD_TEST = 0;
    private static final int SECURITY_IDENTIFICATION_BACKUP_DATA = 1;
    private static final int SECURITY_IDENTIFICATION_RESTORE_DATA = 2;
    /**
     * Task identificators let onTaskFinished tell finished tasks apart. Only the update task
     * triggers a follow-up step.
     */
    private static final String UPDATE_APP_TASK_IDENTIFICATOR = "UpdateApp";
    private static final String SEND_DATA_TASK_IDENTIFICATOR = "SendData";
    private static final String BACKUP_DATA_TASK_IDENTIFICATOR = "BackupData";
    private static final String RESTORE_DATA_TASK_IDENTIFICATOR = "RestoreData";
    private static final String RESET_DATA_TASK_IDENTIFICATOR = "ResetData";
    /**
     * Holds the dialog of the most recently started task. It is reset to null on dismiss, so
     * repeated dismiss calls do nothing.
     */
    private ProgressDialog _progressDialog;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preference_diagnostics, rootKey);
        // Every key looked up here must exist in preference_diagnostics, otherwise setting the
        // click listener fails on null.
        getPreference("update_application").setOnPreferenceClickListener(p -> {
            updateApplication();
            return true;
        });
        getPreference("backup_data").setOnPreferenceClickListener(p -> {
            showSecurityDialog(getString(R.string.backup_data), SECURITY_IDENTIFICATION_BACKUP_DATA);
            return true;
        });
        getPreference("restore_data").setOnPreferenceClickListener(p -> {
            showSecurityDialog(getString(R.string.restore_local_database_title), SECURITY_IDENTIFICATION_RESTORE_DATA);
            return true;
        });
        getPreference("reset_data").setOnPreferenceClickListener(p -> {
            // Reset uses its own confirmation dialog instead of the security check. The user's
            // answer arrives in onResetConfirm.
            new ResetDataDialog().show(getChildFragmentManager(), "ResetDataDialog");
            return true;
        });
        getPreference("send_data").setOnPreferenceClickListener(p -> {
            sendData();
            return true;
        });
        getPreference("show_uncaught_exception_list").setOnPreferenceClickListener(p -> {
            startActivity(new Intent(getContext(), UncaughtExceptionListActivity.class));
            return true;
        });
        getPreference("show_log_message_list").setOnPreferenceClickListener(p -> {
            startActivity(new Intent(getContext(), LogMessageActivity.class));
            return true;
        });
        getPreference("load_test").setOnPreferenceClickListener(p -> {
            // A test that is already running is reopened without authorization. Only starting a
            // new one requires the security check.
            if (SyncLoadTestService.isRunning()) {
                startActivity(new Intent(getContext(), LoadTestActivity.class));
            } else {
                showSecurityDialog(getString(R.string.load_test), SECURITY_IDENTIFICATION_LOAD_TEST);
            }
            return true;
        });
        getPreference("location_info").setOnPreferenceClickListener(p -> {
            startActivity(new Intent(getContext(), LocationTrackingInfo.class));
            return true;
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog belongs to the window, so it is closed when the fragment pauses. A
        // task finishing later still reports back, and the second dismiss does nothing.
        dismissProgressDialog();
    }

    @Override
    public void onTaskFinished(String identificator, ResultCollection result) {
        // Every task type lands here, and the toast shows its descriptions whether the task
        // succeeded or failed.
        dismissProgressDialog();
        ScreenUtils.showToast(getContext(), result.getDescriptions());
        if (result.isSuccess() && identificator.equals(UPDATE_APP_TASK_IDENTIFICATOR)) {
            installApplication();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 2 match the startActivityForResult calls for backup and restore in
        // onAuthorized. A cancelled picker returns a result other than RESULT_OK and starts
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data != null && data.getData() != null) {
                    // The method reference is a Value, so BackupData reads the chosen Uri only
                    // when it runs.
                    BackupDataTask task = new BackupDataTask(data::getData);
                    task.setListener(this);
                    task.setIdentificator(BACKUP_DATA_TASK_IDENTIFICATOR);
                    showProgressDialog(getString(R.string.backup_data));
                    task.execute();
                } else {
                    LogMessage.logError("Database backup - invalid data: data" + (data != null ? "!=null, data.getData()==null" : "==null"));
                }
            } else if (requestCode == 2) {
                if (data != null && data.getData() != null) {
                    // The lambda opens the input stream only when the task asks for it, not here
                    // on the UI thread.
                    RestoreDataTask task = new RestoreDataTask(() -> getContext().getContentResolver().openInputStream(data.getData()));
                    task.setListener(this);
                    task.setIdentificator(RESTORE_DATA_TASK_IDENTIFICATOR);
                    showProgressDialog(getString(R.string.restore_local_database_title));
                    task.execute();
                } else {
                    LogMessage.logError("Database restore - invalid data: data" + (data != null ? "!=null, data.getData()==null" : "==null"));
                }
            }
        }
    }

    private void updateApplication() {
        UpdateAppTask task = new UpdateAppTask(getContext());
        task.setListener(this);
        task.setIdentificator(UPDATE_APP_TASK_IDENTIFICATOR);
        showProgressDialog(getString(R.string.update_application));
        task.execute();
    }

    private void installApplication() {
        try {
            // Called only after the update task succeeds. A failure to start the installer is
            // logged and the screen stays open.
            IntentUtils.startUpdate(getActivity(), new ApkArticle(Application::getInstance));
        } catch (Exception e) {
            LogMessage.logException(e);
            // A failed install start is logged and the screen stays open.
        }
    }

    private void sendData() {
        // The Context is passed as a supplier so that SendDataTask reads it when it needs it.
        SendDataTask task = new SendDataTask(() -> getContext());
        task.setListener(this);
        task.setIdentificator(SEND_DATA_TASK_IDENTIFICATOR);
        showProgressDialog(getString(R.string.send_data));
        task.execute();
    }

    private void showProgressDialog(String title) {
        // The dialog is not cancelable, so Back cannot close it. It goes away only through
        // dismissProgressDialog, either on task completion or on pause.
        _progressDialog = ProgressDialog.show(getContext(), title, getString(R.string.please_wait), false, false);
    }

    private void dismissProgressDialog() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    private Preference getPreference(String key) {
        return findPreference(key);
    }

    private void showSecurityDialog(String actionDescription, int securityIdentification) {
        Bundle arguments = new Bundle();
        arguments.putInt(SECURITY_IDENTIFICATION_KEY, securityIdentification);
        // Packs the action id into a bundle before the authorization dialog is shown. onAuthorized
        // reads the id back from the bundle it receives.
        SecurityCheckFragment.checkAuthorization(getChildFragmentManager(), actionDescription, this, arguments);
    }

    @Override
    public void onAuthorized(SecurityCheckFragment dialog, Bundle arguments) {
        // Bundle.getInt returns 0 for a missing key, which equals
        // SECURITY_IDENTIFICATION_LOAD_TEST.
        int securityIdentification = arguments.getInt(SECURITY_IDENTIFICATION_KEY);
        switch (securityIdentification) {
            case SECURITY_IDENTIFICATION_LOAD_TEST:
                startActivity(new Intent(getContext(), LoadTestActivity.class));
                break;

            case SECURITY_IDENTIFICATION_BACKUP_DATA:
                Intent backupIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                backupIntent.addCategory(Intent.CATEGORY_OPENABLE);
                backupIntent.setType("application/gzip");
                try {
                    // If building the name fails, the picker still opens, just without a suggested
                    // file name.
                    backupIntent.putExtra(Intent.EXTRA_TITLE, new DefaultBackupDataFilename().asString());
                } catch (Exception e) {
                    LogMessage.logException(e);
                }
                // DocumentsContract.EXTRA_INITIAL_URI exists only from API 26, so older systems
                // skip the extra.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    backupIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Environment.DIRECTORY_DOWNLOADS);
                }
                try {
                    // A chooser wraps the create-document intent. When no app can handle it, the
                    // ActivityNotFoundException is turned into a toast.
                    startActivityForResult(Intent.createChooser(backupIntent, getString(R.string.select_file)), 1);
                } catch (ActivityNotFoundException e) {
                    ScreenUtils.showToast(getContext(), R.string.no_file_manager_error);
                }
                break;

            case SECURITY_IDENTIFICATION_RESTORE_DATA:
                // Restore lets the user pick an existing gzip-typed document rather than create
                // one. The result comes back with request code 2.
                Intent restoreIntent = new Intent(Intent.ACTION_GET_CONTENT);
                restoreIntent.addCategory(Intent.CATEGORY_OPENABLE);
                restoreIntent.setType("application/gzip");
                try {
                    startActivityForResult(Intent.createChooser(restoreIntent, getString(R.string.select_file)), 2);
                } catch (ActivityNotFoundException e) {
                    ScreenUtils.showToast(getContext(), R.string.no_file_manager_error);
                }
                break;
        }
    }

    @Override
    public void onResetConfirm(ResetDataDialog dialog, boolean deletePhotos) {
        // The configuration carries the dialog's choice of whether photos are deleted together
        // with the data.
        ResetDataTask.Configuration configuration = new ResetDataTask.Configuration();
        configuration.deletePhotos = deletePhotos;
        ResetDataTask task = new ResetDataTask(getContext());
        task.setListener(this);
        task.setIdentificator(RESET_DATA_TASK_IDENTIFICATOR);
        showProgressDialog(getString(R.string.reset_data));
        task.execute(configuration);
    }
}
