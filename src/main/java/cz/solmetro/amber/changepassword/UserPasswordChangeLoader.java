/*
 * Changes a user's password on the server from a background loader. loadInBackground first checks
 * that the device is online, then pings the server for the current tenant. It then serializes a
 * UserPasswordChangeRequest to JSON, posts it as a custom request, logs the reply and parses it
 * into a UserPasswordChangeResponse. Each server call uses a freshly built RemoteServerService
 * with ten-second timeouts and the stored credentials. Any failure is logged and, when the context
 * is a FragmentActivityBase, shown in a dialog, and the loader then returns null.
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
import cz.solmetro.amber.sync.utils.EntityUploadSerializer;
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
public class UserPasswordChangeLoader extends
        AsyncTaskLoaderBase<UserPasswordChangeResponse> implements
        IFeedbackListener, IProcessInterrupter {
    private final static String LOG_IDENTIFICATOR = "UserPasswordChangeLoader";

    /**
     * Kept so showErrorMessage can test whether the caller is a FragmentActivityBase before
     * showing a dialog.
     */
    private final Context _context;

    private final String _userLoginName;
    private final String _oldPasswordHash;
    private final String _newPasswordHash;

    /**
     * Used as both the connect timeout and the read timeout of each RemoteServerService this
     * loader creates.
     */
    private final static int DEFAULT_CONNECTION_TIMEOUT_MS = 10000; // 10 sec

    public UserPasswordChangeLoader(Context context, String userLoginName,
            String oldPasswordHash, String newPasswordHash) {
        super(context);
        this._context = context;

        this._userLoginName = userLoginName;
        this._oldPasswordHash = oldPasswordHash;
        this._newPasswordHash = newPasswordHash;
    }

    @Override
    public UserPasswordChangeResponse loadInBackground() {

        // The steps run in order, and the first exception skips the rest. The handlers below map
        // each known failure type to a localized message, and the final Exception branch covers
        // everything else and appends the raw message.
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

        // Reached only after a handled failure, so null tells the consumer the change did not
        // complete; the error has already been logged.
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

        // This service instance is separate from the one sendMessageToServer builds; nothing is
        // shared between the two calls.
        RemoteServerService remoteServer = createRemoteService(DEFAULT_CONNECTION_TIMEOUT_MS);

        try {

            remoteServer.ping(DbAdapter.getInstance().getCurrent(),this);

        } catch (MalformedURLException ex) {
            // A malformed server address surfaces as InvalidServerURLException, which
            // loadInBackground handles in whichever catch matches its type.
            throw new InvalidServerURLException(ex);
        }
    }

    private RemoteServerService createRemoteService(int timeoutMiliseconds) {
        // Credentials are read from SfaPreferences each time a service is built.
        RemoteServerService ret = new RemoteServerService(getContext(),
                new ReconnectionCounterProvider(), new Sleeper(this),
                SfaPreferences.getUsername(), SfaPreferences.getPassword());

		ret.setConnectionTimeout(timeoutMiliseconds);
		ret.setReadTimeout(timeoutMiliseconds);
		return ret;
	}


    // #region Receive data from server

    private UserPasswordChangeResponse receiveDataFromServer() throws Exception {

        // The request carries the constructor values. It is then serialized without a class
        // property, sent, logged and parsed.
        UserPasswordChangeRequest req = new UserPasswordChangeRequest(_userLoginName, _oldPasswordHash, _newPasswordHash);

        // Send the password change request to the server
        JSONObject jsonResp = sendMessageToServer(new EntityUploadSerializer().getJsonSerializer().exclude("class").serialize(req));

        // Log the response
        saveResponse(jsonResp);

        // Parse json response into UserPasswordChangeResponse instance
        return parseResponse(jsonResp);
    }

    /**
     * Send string with our changes to the server
     *
     */
    private JSONObject sendMessageToServer(String data)
            throws Exception {

        ITenant tenant = DbAdapter.getInstance()
                .getCurrent();
        // The URL targets the CustomRequest endpoint with the request identifier as its index,
        // plus the client platform, app module, version and device name.
        UrlBuilder builder = new UrlBuilder("CustomRequest", tenant);
        URL url = builder.setIndex(UserPasswordChangeRequest.REQUEST_IDENTIFIER)
                .includeClientPlatform()
                .includeClientAppModule()
                .includeVersion()
                .includeClientDeviceName()
                .build();

        // Returns the server's JSON reply, which the caller logs and then parses.
        return createRemoteService(DEFAULT_CONNECTION_TIMEOUT_MS)
                .customRequest(url, data, this);
    }

    private void saveResponse(JSONObject data) {

        // Writes the full reply to the info log before parsing, so a reply that fails to parse is
        // still recorded.
        LogMessage.logInfo(data.toString());
    }

    private UserPasswordChangeResponse parseResponse(JSONObject data) throws JSONException {

        // A JSONException thrown here reaches the general Exception handler in loadInBackground.
        return new UserPasswordChangeResponse(data);
    }

    // #endregion


    // #region IFeedbackListener

    @Override
    public void onProgress(Message message) {


    }

    @Override
    public void interruptSyncIfRequired() throws UserCancellationException {

        // Throws on every call, so any interruption check reports a user cancellation; if that
        // reaches loadInBackground, it is shown as sync_cancelled.
        throw new UserCancellationException();
    }

    // #endregion


    // #region UI
    private void showErrorMessage(String message) {
        // With any other context the error is only logged, not shown.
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
