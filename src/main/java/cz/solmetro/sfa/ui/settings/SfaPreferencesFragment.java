/*
 * A settings screen that edits the server, login, password, display language, default sortings,
 * the file-picker start folder and the printer, and leads to synchronization setup, diagnostics
 * and password change. Server URL and login edits are written by saveData, which runs before
 * leaving by back, by any menu item or by the sync-setup button. If a login is already stored and
 * the login or URL text differs, saveData shows a confirmation instead: confirming saves and
 * clears tenant data, and cancelling restores the stored values. The current server instance comes
 * from a ServerSelection source, is kept in the server field, and is rendered by ServerArrangement
 * into the server label and URL field. A loader fills the printer button text and is restarted on
 * every shared-preference change, and a language change relabels the screen at once and restarts
 * the main activity on pause.
 */
package cz.solmetro.sfa.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.ServerInstance;
import cz.solmetro.amber.entities.ServerSelection;
import cz.solmetro.amber.formatters.DefaultContextNameFormatter;
import cz.solmetro.amber.printing.config.DeviceConfig;
import cz.solmetro.amber.printing.ui.config.PrinterConfigIntent;
import cz.solmetro.amber.sync.setup.definition.TenantSetupDefinitionMap;
import cz.solmetro.amber.ui.DefaultCheckedProcedure;
import cz.solmetro.amber.ui.IBackHandler;
import cz.solmetro.amber.ui.ServerInstanceSelectDialog;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.changepassword.ChangePasswordActivity;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.amber.widget.SpinnerEx;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.filters.ActivityAreaMode;
import cz.solmetro.sfa.filters.CustomerSortingMode;
import cz.solmetro.sfa.filters.SkuSortingMode;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.sync.SynchronizationSetupActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Besides editing settings, this class serves as a master fragment (menu id 10, preferences
 * title), back handler, loader callback for the printer label, shared-preference listener, and
 * listener for both the confirmation and the server-selection dialogs. Most IMasterFragment filter
 * and item hooks do nothing here.
 */
public class SfaPreferencesFragment extends FragmentBase implements IMasterFragment, IBackHandler, ConfirmationDialogFragment.Listener, LoaderManager.LoaderCallbacks<EntityResult<String>>, SharedPreferences.OnSharedPreferenceChangeListener, ServerInstanceSelectDialog.Listener
{
    public static final int MENU_ID = 10;
    /**
     * Opens the server selection dialog preselected with the current server's id. It reads
     * this.server when executed, so updateServer must have set it first, or the id lookup fails.
     */
    private final DefaultCheckedProcedure<Void> serverSelectionDialog = new DefaultCheckedProcedure<>(
            v -> {
                var dialog = new ServerInstanceSelectDialog();
                dialog.setArguments(new ServerInstanceSelectDialog.Args(this.server.id()).asBundle());
                dialog.show(getChildFragmentManager(), "ServerInstanceSelectDialog");
            },
            getActivity());
    /**
     * The server instance currently shown, set by updateServer from the stored selection or from
     * the dialog; saveLoginData persists it through ServerSelection.Source.change.
     */
    private ServerInstance server;
    private EditText serverurl;
    private EditText login;
    private EditText password;
    private Spinner language;
    private SpinnerEx spDefaultCustomerSorting;
    private SpinnerEx spDefaultSkuSorting;
    private SpinnerEx spDefaultSkuForStoreCheckSorting;
    private SpinnerEx spDefaultAreaActivity;
    private TextView serverurllbl;
    private TextView loginlbl;
    private TextView passwordlbl;
    private TextView languagelbl;
    private Button btnPrinter;
    /**
     * Holds the open progress dialog, or null when none is shown; dismissProgressDialog clears it
     * back to null.
     */
    private ProgressDialog _progressDialog;
    /**
     * Set when the password field gains focus; saveLoginData stores the password only while this
     * is true and the field is non-empty, then clears it. Cancelling the reset and a successful
     * password change also clear it.
     */
    private boolean _isPasswordChanged;
    /**
     * Set once a different language is picked; onPause then restarts MainActivity so screens
     * outside this one are rebuilt in the new locale.
     */
    private boolean _isLanguageChanged;
    private SimpleObjectAdapter<CustomerSortingMode> _customerSortingAdapter;
    private TextView lblDefaultCustomerSorting;
    private SimpleObjectAdapter<SkuSortingMode> _skuSortingAdapter;
    private TextView lblDefaultSkuSorting;
    private SimpleObjectAdapter<SkuSortingMode> _skuSortingForStoreCheckAdapter;
    private SimpleObjectAdapter<ActivityAreaMode> _areaActivityModeAdapter;
    /**
     * Request codes that onActivityResult uses to tell the folder-picker result from the
     * password-change result.
     */
    private static final int FILE_SELECT_CODE = 0;
    private static final int CHANGE_PASSWORD_CODE = 1;

    private TextView lblDefaultFolderForFilePicker;
    private TextView defaultFolderForFilePicker;
    private Button btnDefaultFolderForFilePicker;

    private TextView lblSynchronizationSetup;
    private Button btnSynchronizationSetup;
    private TextView lblServer;
    private Button btnServer;
    private Button btnStartSync;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which inflates the diagnostics and
        // change-password menu.
        setHasOptionsMenu(true);
        _isLanguageChanged = false;
        _isPasswordChanged = false;
        // Paired with the unregister in onDestroy; any key change, including ones this screen
        // writes, restarts the printer loader.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.preferences, container, false);

        serverurl = (EditText)v.findViewById(R.id.serverurl);
        login = (EditText)v.findViewById(R.id.login);
        password = (EditText)v.findViewById(R.id.password);
        serverurllbl = (TextView)v.findViewById(R.id.serverurllbl);
        loginlbl = (TextView)v.findViewById(R.id.loginlbl);
        passwordlbl = (TextView)v.findViewById(R.id.passwordlbl);
        languagelbl = (TextView)v.findViewById(R.id.languagelbl);

        lblDefaultCustomerSorting = (TextView)v.findViewById(R.id.lblDefaultCustomerSorting);
        lblDefaultSkuSorting = (TextView)v.findViewById(R.id.lblDefaultSkuSorting);
        spDefaultCustomerSorting = (SpinnerEx)v.findViewById(R.id.spDefaultCustomerSorting);
        spDefaultSkuSorting = (SpinnerEx)v.findViewById(R.id.spDefaultSkuSorting);
        spDefaultSkuForStoreCheckSorting = (SpinnerEx)v.findViewById(R.id.spDefaultSkuForStoreCheckSorting);
        spDefaultAreaActivity = (SpinnerEx)v.findViewById(R.id.spDefaultAreaActivity);

        lblDefaultFolderForFilePicker = (TextView)v.findViewById(R.id.lblDefaultFolderForFilePicker);
        defaultFolderForFilePicker = (TextView)v.findViewById(R.id.defaultFolderForFilePicker);
        btnDefaultFolderForFilePicker = (Button)v.findViewById(R.id.btnDefaultFolderForFilePicker);

        lblSynchronizationSetup = (TextView)v.findViewById(R.id.lblSynchronizationSetup);
        btnSynchronizationSetup = (Button)v.findViewById(R.id.btnSynchronizationSetup);

        lblServer = v.findViewById(R.id.lblServer);
        btnServer = v.findViewById(R.id.btnServer);

        // Focusing the password field clears the "*****" placeholder and marks the password as
        // being edited. Just focusing and leaving saves nothing, because an empty field is not
        // stored as the password.
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View view, boolean b)
            {

                if(b)
                {
                    password.setText("");
                    _isPasswordChanged = true;
                }
            }
        });

        // Each sorting spinner writes its choice straight to SfaPreferences when the selection
        // changes, so no save step is needed for them; their adapters are set at the end of
        // onCreateView and initial values in onViewCreated.
        spDefaultCustomerSorting.setOnSelectedListener(new SpinnerEx.OnSelectedListener() {
            @Override public void onDifferentItemSelected(Object selectedItem)
            {
                SfaPreferences.setDefaultCustomerSorting((CustomerSortingMode)selectedItem);
            }
        });

        spDefaultSkuSorting.setOnSelectedListener(new SpinnerEx.OnSelectedListener() {
            @Override public void onDifferentItemSelected(Object selectedItem)
            {
                SfaPreferences.setDefaultSkuSorting((SkuSortingMode)selectedItem);
            }
        });

        spDefaultSkuForStoreCheckSorting.setOnSelectedListener(new SpinnerEx.OnSelectedListener() {
            @Override public void onDifferentItemSelected(Object selectedItem)
            {
                SfaPreferences.setDefaultSkuForStoreCheckSorting((SkuSortingMode)selectedItem);
            }
        });

        spDefaultAreaActivity.setOnSelectedListener(new SpinnerEx.OnSelectedListener() {
            @Override public void onDifferentItemSelected(Object selectedItem)
            {
                SfaPreferences.setDefaultActivityAreaMode((ActivityAreaMode)selectedItem);
            }
        });

        btnDefaultFolderForFilePicker.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // EXTRA_INITIAL_URI exists only from API 26, so on older devices the picker opens
                // wherever the system chooses; otherwise it starts at the stored folder URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(SfaPreferences.getDefaultFolderForFilePicker()));

                try
                {
                    // The result comes back to onActivityResult with FILE_SELECT_CODE; if no app
                    // handles ACTION_OPEN_DOCUMENT_TREE, ActivityNotFoundException is caught and a
                    // toast is shown instead.
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.default_folder_for_file_picker)), FILE_SELECT_CODE);
                }
                catch(ActivityNotFoundException anfe)
                {
                    ScreenUtils.showToast(getActivity(), R.string.no_file_manager_error);
                }
            }
        });

        btnSynchronizationSetup.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                // False means saveData opened the reset confirmation, so the setup screen is not
                // started until the user decides.
                if(!saveData())
                    return;

                Intent intent = new Intent(getActivity(), SynchronizationSetupActivity.class);
                startActivity(intent);
            }
        });

        language = (Spinner)v.findViewById(R.id.language);
        language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Spinner positions map to stored codes: 1 cs, 2 sk, 3 en, 4 pl, and 0 or any
                // other position gives "def". For example, position 3 yields "en". The reverse
                // mapping in onViewCreated must keep the same order.
                String lang = "def";

                switch(i)
                {
                    case 1:
                        lang = "cs";
                        break;

                    case 2:
                        lang = "sk";
                        break;

                    case 3:
                        lang = "en";
                        break;

                    case 4:
                        lang = "pl";
                        break;
                }

                // The initial selection set in onViewCreated also reports an item, but it matches
                // the stored language, so this check keeps it from counting as a change.
                if(!SfaPreferences.getLanguage().equals(lang))
                {
                    SfaPreferences.setLanguage(lang);
                    ((SfaApp)SfaApp.getContext()).setLocale();

                    // Only these labels are re-read here; other texts on the screen keep the old
                    // language until MainActivity is restarted in onPause.
                    serverurllbl.setText(getString(R.string.serverurl));
                    loginlbl.setText(getString(R.string.loginname));
                    passwordlbl.setText(getString(R.string.password));
                    lblDefaultCustomerSorting.setText(getString(R.string.default_customer_sorting));
                    lblDefaultSkuSorting.setText(getString(R.string.default_product_sorting));
                    lblDefaultFolderForFilePicker.setText(getString(R.string.default_folder_for_file_picker));
                    languagelbl.setText(getString(R.string.language));

                    // Rebuilds the options menu so its titles are inflated again in the new
                    // language.
                    getActivity().invalidateOptionsMenu();
                    _isLanguageChanged = true;
                }
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        btnPrinter = (Button)v.findViewById(R.id.btnPrinter);
        btnPrinter.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            {
                PrinterConfigIntent intent = new PrinterConfigIntent(getActivity());
                startActivity(intent.asIntent());
            }
        });

        // The procedure takes no real argument, so null is passed.
        btnServer.setOnClickListener(ignored -> serverSelectionDialog.execute(null));

        // Shows the stored server selection; if reading it fails the error is only logged, server
        // stays null and the server label and URL field stay empty.
        try {
            final var ss = new Chest.Default((Chest) getActivity().getApplication())
                    .take(ServerSelection.Source.class, null);
            updateServer(ss.current());
        } catch (Exception e) {
            LogMessage.logException(e);
        }

        // Adapters must be attached here, before onViewCreated selects the stored values in these
        // spinners.
        loadCustomerSortings();
        loadProductSortings();
        loadProductSortingsForStoreCheck();
        loadAreaActiviryModes();
        return v;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        login.setText(SfaPreferences.getUsername());
        // The real password is never put into the field; a stored non-empty password shows as the
        // "*****" placeholder.
        password.setText(SfaPreferences.getPassword().isEmpty() ? "" : "*****");

        String lang = SfaPreferences.getLanguage();
        // Inverse of the mapping in the language listener; an unknown stored code leaves the
        // spinner at its default position.
        if(lang.equals("def"))
            language.setSelection(0);
        else if(lang.equals("cs"))
            language.setSelection(1);
        else if(lang.equals("sk"))
            language.setSelection(2);
        else if(lang.equals("en"))
            language.setSelection(3);
        else if(lang.equals("pl"))
            language.setSelection(4);

        spDefaultCustomerSorting.setSelectionWOListener(SfaPreferences.getDefaultCustomerSorting());
        spDefaultSkuSorting.setSelectionWOListener(SfaPreferences.getDefaultSkuSorting());
        spDefaultSkuForStoreCheckSorting.setSelectionWOListener(SfaPreferences.getDefaultSkuForStoreCheckSorting());
        spDefaultAreaActivity.setSelectionWOListener(SfaPreferences.getDefaultActivityAreaMode());

        defaultFolderForFilePicker.setText(SfaPreferences.getDefaultFolderForFilePicker());
    }

    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the same id restarted in onSharedPreferenceChanged.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override public void onResume() {
        super.onResume();
        // The sync setup summary is refreshed on every resume, so it reflects changes made in
        // SynchronizationSetupActivity after returning.
        updateSetupDefinitionControls();
    }

    @Override public void onDestroy()
    {
        super.onDestroy();

        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public Loader<EntityResult<String>> onCreateLoader(int id, Bundle args) {
        // The loader produces the printer description from the device configuration; it runs again
        // after each preference change.
        return new SfaPreferencesLoader(getActivity(), new DeviceConfig(getContext(), (Chest)getActivity().getApplication()));
    }

    @Override
    public void onLoadFinished(Loader<EntityResult<String>> loader, EntityResult<String> data) {
        // A failed load shows "?" on the printer button instead of a name.
        btnPrinter.setText(data.isSuccess() ? data.getEntity() : "?");
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<String>> loader) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.preference_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every menu item first tries to save; when saveData opens the confirmation, the item is
        // reported as not handled and nothing else runs.
        if(!saveData())
            return false;

        if(item.getItemId() == R.id.menu_item_diagnostics)
        {
            Intent intent = new Intent(getActivity(), DiagnosticsActivity.class);
            startActivity(intent);
            return true;
        }

        if(item.getItemId() == R.id.menu_item_change_password)
        {
            Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
            startActivityForResult(intent, CHANGE_PASSWORD_CODE);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true after saving, or false after opening the reset confirmation. The confirmation
     * is needed only when a login is already stored and either the login or the URL text differs
     * from the stored one. Example: stored login "a", field "b" gives the dialog and false; with
     * an empty stored login everything is saved directly.
     */
    private boolean saveData()
    {
        String oldServerurl = SfaPreferences.getServer();
        String newServerurl = serverurl.getText().toString();
        String oldLogin = SfaPreferences.getUsername();
        String newLogin = login.getText().toString();

        if(!oldLogin.equals("") && (!oldLogin.equals(newLogin) || !oldServerurl.equals(newServerurl)))
        {
            resetDataWithConfirmation();
            return false;
        }

        saveLoginData();
        return true;
    }

    /**
     * The server selection is persisted first; if that fails it is logged and toasted, but URL,
     * username and password are still written.
     */
    private void saveLoginData()
    {
        try {
            final var ss = new Chest.Default((Chest) getActivity().getApplication())
                    .take(ServerSelection.Source.class, null);
            ss.change(server);
        } catch (Exception e) {
            LogMessage.logException(e);
            ScreenUtils.showToast(getContext(), R.string.unknown_error);
        }

        SfaPreferences.setServer(serverurl.getText().toString());
        SfaPreferences.setUsername(login.getText().toString());
        if(_isPasswordChanged && password.getText().length() > 0)
        {
            // Focus is moved off the password field because the flag is cleared below; a field
            // that kept focus would never fire the focus listener again, so later typing would not
            // be saved.
            if(password.hasFocus())
                serverurl.requestFocus();
            SfaPreferences.setPassword(password.getText().toString());
            _isPasswordChanged = false;
        }
    }

    /**
     * Tag shared by the dialog and both click callbacks to recognize the reset confirmation among
     * child fragments.
     */
    private final static String FRAGMENT_TAG_RESET_DATA = "cz.solmetro.sfa.ui.settings.SfaPreferencesFragment.FragemtTagResetData";

    private void resetDataWithConfirmation()
    {
        // Confirmation explaining that changing the user name resets data, with a confirm and a
        // cancel button.
        ConfirmationDialogFragment.newInstance(null, true, null, null, getString(R.string.reset_data), getString(R.string.user_name_change_confirmation), getString(R.string.user_name_change_confirm_button), getString(R.string.cancel)).show(getChildFragmentManager(), FRAGMENT_TAG_RESET_DATA);
    }

    private void showProgressDialog(String title)
    {
        // Modal, indeterminate and not cancelable, so it stays until dismissProgressDialog is
        // called.
        _progressDialog = ProgressDialog.show(getActivity(), title, getString(R.string.please_wait), false, false);
    }

    private void dismissProgressDialog()
    {
        ProgressDialog dialog = _progressDialog;
        if(dialog != null)
        {
            dialog.dismiss();
            _progressDialog = null;
        }
    }

    /**
     * Returns true exactly when saveData opened the confirmation instead of saving, keeping the
     * user on this screen.
     */
    @Override public boolean onBackPressed()
    {
        return !saveData();
    }

    /**
     * Confirming keeps the new login: it is saved first and then tenant data is cleared.
     */
    @Override public void onPositiveClick(ConfirmationDialogFragment fragment, UUID selectionId, Integer customId)
    {
        if(fragment.getTag().equals(FRAGMENT_TAG_RESET_DATA))
        {
            saveLoginData();
            resetData();
        }
    }

    /**
     * Cancelling puts back the stored server selection, login and password placeholder, so the
     * fields again match what is stored.
     */
    @Override public void onNegativeClick(ConfirmationDialogFragment fragment, UUID selectionId, Integer customId)
    {
        if(fragment.getTag().equals(FRAGMENT_TAG_RESET_DATA))
        {
            try {
                final var ss = new Chest.Default((Chest) getActivity().getApplication())
                        .take(ServerSelection.Source.class, null);
                updateServer(ss.current());
            } catch (Exception e) {
                LogMessage.logException(e);
                ScreenUtils.showToast(getContext(), R.string.unknown_error);
            }
            login.setText(SfaPreferences.getUsername());
            // Same focus handling as in saveLoginData, so a later tap on the password field marks
            // it as edited again.
            if(password.hasFocus())
                serverurl.requestFocus();
            password.setText(SfaPreferences.getPassword().isEmpty() ? "" : "*****");
            _isPasswordChanged = false;
        }
    }

    private void resetData()
    {
        // The toast reports whether clearing tenant data succeeded, and the sync setup summary is
        // refreshed because it is read from preferences.
        boolean result = SfaApp.clearTenants(getActivity(), true);
        updateSetupDefinitionControls();
        int messageResourceId = result ? R.string.data_clear_info : R.string.data_clear_error;

        ScreenUtils.showToast(getActivity(), getString(messageResourceId));
    }

    private void restartMainActivity()
    {
        Intent i = new Intent(getActivity(), MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing MainActivity in the task are
        // finished, so the user lands on MainActivity, which is rebuilt under the new locale.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override public void onPause()
    {
        super.onPause();
        // The restart happens on pause, so the user can change the language several times on this
        // screen and the app restarts only once, when leaving.
        if(_isLanguageChanged)
            restartMainActivity();
    }

    private void loadCustomerSortings()
    {
        // Each mode is shown through a formatter that displays the _none_ string when a mode has
        // no name of its own.
        _customerSortingAdapter = Utils.createSimpleObjectAdapter(getActivity(), Arrays.asList(CustomerSortingMode.values()), new DefaultContextNameFormatter(R.string._none_));
        spDefaultCustomerSorting.setAdapter(_customerSortingAdapter);
    }

    private void loadProductSortings()
    {
        List<SkuSortingMode> skuSortings = new ArrayList<>(Arrays.asList(SkuSortingMode.values()));
        // The general product default cannot be ORDER_OF_INSPECTION; only the store-check list
        // below keeps every mode.
        skuSortings.remove(SkuSortingMode.ORDER_OF_INSPECTION);
        _skuSortingAdapter = Utils.createSimpleObjectAdapter(getActivity(), skuSortings, new DefaultContextNameFormatter(R.string._none_));
        spDefaultSkuSorting.setAdapter(_skuSortingAdapter);
    }

    private void loadProductSortingsForStoreCheck()
    {
        _skuSortingForStoreCheckAdapter = Utils.createSimpleObjectAdapter(getActivity(), Arrays.asList(SkuSortingMode.values()), new DefaultContextNameFormatter(R.string._none_));
        spDefaultSkuForStoreCheckSorting.setAdapter(_skuSortingForStoreCheckAdapter);
    }

    private void loadAreaActiviryModes()
    {
        _areaActivityModeAdapter = Utils.createSimpleObjectAdapter(getActivity(), Arrays.asList(ActivityAreaMode.values()), new DefaultContextNameFormatter(R.string._none_));
        spDefaultAreaActivity.setAdapter(_areaActivityModeAdapter);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // A tree URI from the picker is stored as a string and then read back, so the label shows
        // the stored value.
        if (resultCode == Activity.RESULT_OK && requestCode == FILE_SELECT_CODE)
        {
            try
            {
                Uri uri = intent.getData();
                // A missing URI is logged with the whole intent and reported to the user as a load
                // error.
                if(uri == null)
                {
                    LogMessage.logWarning("Unknown URI: " + intent.toString());
                    ScreenUtils.showToast(getActivity(), R.string.file_load_error);
                }
                else
                {
                    SfaPreferences.setDefaultFolderForFilePicker(uri.toString());
                    defaultFolderForFilePicker.setText(SfaPreferences.getDefaultFolderForFilePicker());
                }
            }
            catch (Exception ex)
            {
                LogMessage.logException(ex);
                ScreenUtils.showToast(getActivity(), R.string.file_load_error);
            }
        } else if(resultCode == Activity.RESULT_OK && requestCode == CHANGE_PASSWORD_CODE) {
            if(password.hasFocus())
                serverurl.requestFocus();
            password.setText(SfaPreferences.getPassword().isEmpty() ? "" : "*****");
            _isPasswordChanged = false;
        }
    }

    private void updateSetupDefinitionControls()
    {
        // The label shows the summary text that the stored synchronization setup map builds for
        // this context.
        TenantSetupDefinitionMap synchronizationSetup = SfaPreferences.getSynchronizationSetup();
        lblSynchronizationSetup.setText(synchronizationSetup.getInfo(getActivity()));
    }

    /**
     * Hooks of the master-fragment interface that have no effect on this screen.
     */
    @Override
    public void onTenantChanged() {

    }

    @Override
    public void refreshItem(UUID id) {

    }

    @Override
    public String getMenuId() {
        // The numeric MENU_ID is returned as its decimal string, "10".
        return Integer.toString(MENU_ID);
    }

    @Override
    public String getTitle() {
        // Uses the application context instead of getActivity(), so the title is available even
        // when the fragment is not attached.
        return SfaApp.getContext().getString(R.string.preferences);
    }

    @Override
    public void filter(final Object value) {

    }

    @Override
    public void resetFilter() {

    }

    @Override
    public boolean isFilterActive() {
        return false;
    }

    @Override
    public DetailFragmentProvider getDetailProvider() {
        return null;
    }

    @Override
    public Object getFilter() {
        return null;
    }

    @Override
    public void onFragmentSelected() {

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Restarts loader 0 for any key, so the printer label follows configuration changes made
        // elsewhere.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onServerInstanceSelected(ServerInstanceSelectDialog dialog, ServerInstance selected) {
        // The chosen server is only shown here; it is persisted when saveLoginData runs.
        updateServer(selected);
    }

    /**
     * The field is set before arrange so that, if the arrangement opens the selection dialog, the
     * dialog is preselected with this server's id. Failures are logged and toasted, and the field
     * keeps the new value.
     */
    private void updateServer(final ServerInstance server) {
        try {
            this.server = server;
            server.arrange(new ServerArrangement(lblServer, serverurl, serverSelectionDialog), new Object());
        } catch (Exception e) {
            LogMessage.logException(e);
            ScreenUtils.showToast(getContext(), R.string.unknown_error);
        }
    }

    /**
     * Collects values from the server's with-calls and writes them to the views only in update;
     * values never supplied stay null or false.
     */
    private static final class ServerArrangement extends ServerInstance.Arrangement {
        private final TextView lblServer;
        private final TextView lblUrl;

        private final Procedure<Void> serverSelectionDialog;
        private String name;
        private String url;
        private boolean editUrlAllowed;
        private boolean selectionRequires;

        private ServerArrangement(final TextView lblServer, final TextView lblUrl, final Procedure<Void> serverSelectionDialog) {
            this.lblServer = lblServer;
            this.lblUrl = lblUrl;
            this.serverSelectionDialog = serverSelectionDialog;
        }

        @Override
        public ServerInstance.Arrangement withExtendedName(final String name) throws Exception {
            this.name = name;
            return this;
        }

        @Override
        public ServerInstance.Arrangement withUrl(final String url) throws Exception {
            this.url = url;
            return this;
        }

        @Override
        public ServerInstance.Arrangement withEditUrlAllowed(boolean allowed) throws Exception {
            editUrlAllowed = allowed;
            return this;
        }

        @Override
        public ServerInstance.Arrangement withSelectionRequires(boolean selectionRequires) throws Exception {
            this.selectionRequires = selectionRequires;
            return this;
        }

        @Override
        public void update(final Object argument) throws Exception {
            lblServer.setText(name);
            lblUrl.setText(url);
            // The URL field can be edited only when the server allows it; otherwise it just
            // displays the URL.
            lblUrl.setEnabled(editUrlAllowed);
            // A server that needs a selection opens the selection dialog straight away when shown.
            if (selectionRequires) serverSelectionDialog.execute(null);
        }
    }
}
