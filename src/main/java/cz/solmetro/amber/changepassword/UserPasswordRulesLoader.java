/*
 * Fetches the server's password rules in a background loader. loadInBackground checks that the
 * device is online and pings the server for the current tenant. It then sends an empty custom
 * request indexed UserPasswordRulesRequest, logs the JSON reply and parses it into
 * UserPasswordRules. Each server call builds its own RemoteServerService with ten-second timeouts
 * and the stored credentials. Failures are logged, shown in a dialog when the context is a
 * FragmentActivityBase, and yield a null result.
 */
package cz.solmetro.amber.changepassword;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.exceptions.InvalidServerURLException;
import cz.solmetro.amber.sync.exceptions.NotOnlineException;
import cz.solmetro.amber.sync.exceptions.SyncFatalException;
import cz.solmetro.amber.sync.exceptions.SyncServerException;
import cz.solmetro.amber.sync.exceptions.UserCancellationException;
import cz.solmetro.amber.sync.items.IFeedbackListener;
import cz.solmetro.amber.sync.items.Message;
import cz.solmetro.amber.sync.server.RemoteServerService;
import cz.solmetro.amber.sync.server.UrlBuilder;
import cz.solmetro.amber.sync.server.utils.IProcessInterrupter;
import cz.solmetro.amber.sync.server.utils.ReconnectionCounterProvider;
import cz.solmetro.amber.sync.server.utils.Sleeper;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.amber.ui.base.AsyncTaskLoaderBase;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.NetUtils;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to server calls as the progress listener and to Sleeper as the process
 * interrupter.
 */
public class UserPasswordRulesLoader extends
        AsyncTaskLoaderBase<UserPasswordRules> implements
        IFeedbackListener, IProcessInterrupter {
    private final static String LOG_IDENTIFICATOR = "UserPasswordRulesLoader";

    /**
     * Kept so showErrorMessage can check whether the caller is a FragmentActivityBase.
     */
    private Context _context;

    /**
     * Serves as both the connect timeout and the read timeout for every service instance built
     * here.
     */
    private final static int DEFAULT_CONNECTION_TIMEOUT_MS = 10000; // 10 sec

    public UserPasswordRulesLoader(Context context) {
        super(context);
        this._context = context;
    }

    @Override
    public UserPasswordRules loadInBackground() {

        // A failing step throws and skips the later ones. The handlers below turn known failure
        // types into localized messages, and the final Exception branch catches the rest and
        // appends its raw message.
        try {
            checkConnectionAvailability();
            checkServerAvailability();
            return receiveDataFromServer();
        } catch (NotOnlineException ex) {
            showErrorMessage(getContext().getString(
                    R.string.internet_connection_failed));
            LogMessage.logException(LOG_IDENTIFICATOR
                    + ".runOnBackground", ex);
        } catch (SyncFatalException ex) {
            showErrorMessage(ex.getLocalizedMessage(getContext()));
            LogMessage.logException(LOG_IDENTIFICATOR
                    + ".runOnBackground", ex);
        } catch (SyncServerException ex) {
            showErrorMessage(getContext().getString(
                    R.string.sync_server_invalid_reply)
                    + ": " + ex.getMessage());
            LogMessage.logException(LOG_IDENTIFICATOR
                    + ".runOnBackground", ex);
        } catch (UserCancellationException ex) {
            showErrorMessage(getContext().getString(R.string.sync_cancelled));
            LogMessage.logException(LOG_IDENTIFICATOR
                    + ".runOnBackground", ex);
        } catch (SocketTimeoutException ex) {
            showErrorMessage(getContext()
                    .getString(R.string.sync_timeout_error));
            LogMessage.logException(LOG_IDENTIFICATOR
                    + ".runOnBackground", ex);
        } catch (Exception ex) {
            showErrorMessage(getContext().getString(R.string.unknown_error)
                    + ": " + ex.getMessage());
            LogMessage.logException(LOG_IDENTIFICATOR
                    + ".runOnBackground", ex);
        }

        // Reached only after a handled failure; null tells the consumer that no rules were loaded.
        return null;
    }

    /**
     * Check connectability to internet.
     * 
     * @throws NotOnlineException
     *             NotOnlineException.
     */
    private void checkConnectionAvailability() throws NotOnlineException {
        if (!NetUtils.isOnline(getContext())) {
            throw new NotOnlineException();
        }
    }

    /**
     * Check if server is available
     */
    private void checkServerAvailability() throws Exception {

        // Built separately from the service used for the rules request.
        RemoteServerService remoteServer = createRemoteService(DEFAULT_CONNECTION_TIMEOUT_MS);

        try {
            remoteServer.ping(DbAdapter.getInstance().getCurrent(),this);
        } catch (MalformedURLException ex) {
            // Wraps a malformed server address so it reaches loadInBackground as
            // InvalidServerURLException.
            throw new InvalidServerURLException(ex);
        }
    }

    private RemoteServerService createRemoteService(int timeoutMiliseconds) {
        // Username and password are read from SfaPreferences each time a service is created.
        RemoteServerService ret = new RemoteServerService(getContext(),
                new ReconnectionCounterProvider(), new Sleeper(this),
                SfaPreferences.getUsername(), SfaPreferences.getPassword());

		ret.setConnectionTimeout(timeoutMiliseconds);
		ret.setReadTimeout(timeoutMiliseconds);
		return ret;
	}


    // #region Receive data from server

    private UserPasswordRules receiveDataFromServer() throws Exception {

        // Request the password rules from the server
        JSONObject jsonResp = sendMessageToServer("");

        // Log the response
        saveResponse(jsonResp);

        // Parse json response into UserPasswordRules instance
        return parseResponse(jsonResp);
    }

    /**
     * Send message to request user password rules
     *
     */
    private JSONObject sendMessageToServer(String data)
            throws Exception {
        ITenant tenant = DbAdapter.getInstance()
                .getCurrent();
        UrlBuilder builder = new UrlBuilder("CustomRequest", tenant);
        // The request is identified only by this index and the client details;
        // receiveDataFromServer passes an empty string as its body.
        URL url = builder.setIndex("UserPasswordRulesRequest")
                .includeClientPlatform()
                .includeClientAppModule()
                .includeVersion()
                .includeClientDeviceName()
                .build();

        // Returns the reply as JSON for logging and parsing.
        return createRemoteService(DEFAULT_CONNECTION_TIMEOUT_MS).customRequest(url, data, this);
    }

    private void saveResponse(JSONObject data) {

        // Logged before parsing, so a reply that fails to parse is still on record.
        LogMessage.logInfo(data.toString());
    }

    private UserPasswordRules parseResponse(JSONObject data) throws JSONException {

        // A JSONException from parsing goes to the general Exception branch in loadInBackground.
        return new UserPasswordRules(data);
    }

    // #endregion


    // #region IFeedbackListener

    @Override
    public void onProgress(Message message) {

    }

    @Override
    public void interruptSyncIfRequired() throws UserCancellationException {

        // Throws on every call, so each interruption check reports a user cancellation.
        throw new UserCancellationException();
    }

    // #endregion


    // #region UI
    private void showErrorMessage(String message) {
        // Other contexts get no dialog; the error is only logged.
        if (_context instanceof FragmentActivityBase) {
            final InformationDialog dialog = InformationDialog.newInstance(
                    null,
                    getContext().getString(R.string.sync_fatalerror), message,
                    getContext().getString(R.string.ok));

            dialog.show(((FragmentActivityBase) _context)
                    .getSupportFragmentManager(), "InformationDialog");
        }
    }

    // #endregion
}
