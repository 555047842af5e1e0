/*
 * Registers a sale with a remote server, then either prints its receipt or finalizes it as failed,
 * all inside the printing-activity framework. runOnBackground resets the shared JobProgress and
 * calls startEetSaleProcess. That method picks its steps from the entity's state predicates: local
 * data check, connection and server ping, confirmation, server exchange, printing and failure
 * handling. Print outcomes come back through the processResult overloads, which finish the entity
 * in a database transaction. The flags _launched, _printAllowed and _autoFinishAllowed drive the
 * activity's button label, its print permission and whether it closes itself.
 */
package cz.solmetro.amber.eet;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.eet.data.RegisterEETSaleResponseState;
import cz.solmetro.amber.eet.data.RequestData;
import cz.solmetro.amber.eet.data.ResponseData;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.job.JobProgress;
import cz.solmetro.amber.job.ProgressSegment;
import cz.solmetro.amber.printing.job.PrintingJobBase;
import cz.solmetro.amber.printing.job.Settings;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.pegas.result.PegasResult;
import cz.solmetro.amber.printing.printer.pegas.result.ScriptResultType;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResultExecutor;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.printing.ui.IPrintingActivity;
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
import cz.solmetro.amber.sync.utils.DeviceInfo;
import cz.solmetro.amber.sync.utils.EntityUploadPreperation;
import cz.solmetro.amber.sync.utils.EntityUploadSerializer;
import cz.solmetro.amber.utils.NetUtils;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.StringBuilderEx;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationJob extends PrintingJobBase implements IProcessInterrupter, IFeedbackListener,
                                                                IPrintingResultExecutor {
    private static final String LOG_IDENTIFICATOR = "RegistrationJob";
    /**
     * Used as both connect and read timeout of every RemoteServerService this job creates, in
     * milliseconds.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT_MS = 10000;

    private static final long serialVersionUID = 1L;
    /**
     * Its isNew, isConfirmed, isReadyToPrint and isFailed predicates are read again after each
     * step, so one run can pass through several stages.
     */
    private final IEetEntity _entity;

    /**
     * Holds the segments shown by the activity; every step opens a segment with start and closes
     * it with finish, and each run begins with reset.
     */
    private JobProgress _progress;
    /**
     * Set by the first run, after which the button reads as a repeat of the process.
     */
    private boolean _launched;
    /**
     * Starts true; cleared when a step fails or the process completes, and set again only by a
     * failed DefaultPrintingResult.
     */
    private boolean _printAllowed;
    /**
     * When set, interruptSyncIfRequired aborts the run; runOnBackground clears it after every run.
     */
    private boolean _cancellationRequested;
    /**
     * Set only by finishPrint, so the activity closes itself only after a run that ended in a
     * completed print.
     */
    private boolean _autoFinishAllowed;
    private int _connectionTimeout;

    public RegistrationJob(IEetEntity entity) {
        this(entity, DEFAULT_CONNECTION_TIMEOUT_MS);
    }

    public RegistrationJob(IEetEntity entity, int connectionTimeout) {
        _entity = entity;
        _printAllowed = true;
        _progress = new JobProgress("cz.solmetro.amber.printing.PrintingActivity.PrintProgress");
        _connectionTimeout = connectionTimeout;

    }

    @Override
    public String getActivityTitle(Context context) {
        return _entity.getPrintActivityTitle(context);
    }

    @Override
    public CharSequence getButtonText(Context context) {
        // Before the first run the label is "print" for an entity already ready to print,
        // otherwise the label that starts registration.
        if (!_launched) {
            return context.getString(_entity.isReadyToPrint() ? R.string.print : R.string.eet_start_eet_process);
        } else {
            return context.getString(R.string.eet_repeat_eet_process);
        }
    }

    @Override
    public boolean autoRun() {
        return true;
    }

    @Override
    public boolean isPrintAllowed() {
        return _printAllowed;
    }

    @Override
    public boolean isNumberOfCopiesVisible() {
        return false;
    }

    @Override
    public IPrintingResult getPrintResult(Context context) {
        // No single result is returned here; the progress segments from getAdvancedPrintResult
        // carry the outcome.
        return null;
    }


    @Override
    public List<ProgressSegment> getAdvancedPrintResult() {
        return _progress.getSegments();
    }


    @Override
    public void runOnBackground(IPrinter printer, int procId) {
        // Each exception type becomes a localized message that closes the open segment as ERROR
        // and is logged; the specific catches must stay above the generic Exception catch or they
        // would never be reached.
        try {
            // Reset first so that a repeated run that fails cannot auto-close the activity on the
            // strength of an earlier success.
            _autoFinishAllowed = false;
            _launched = true;
            _progress.reset();
            startEetSaleProcess(printer);
        } catch (SyncFatalException e) {
            String message = e.getLocalizedMessage(printer.getContext());
            _progress.finish(Result.ResultType.ERROR, message);
            LogMessage.logException("EETRegistration", "RegistrationJob.runOnBackground", e);
        } catch (SyncServerException e) {
            String message = printer.getContext().getString(R.string.sync_server_invalid_reply) + ": " + e.getMessage();
            _progress.finish(Result.ResultType.ERROR, message);
            LogMessage.logException("EETRegistration", "RegistrationJob.runOnBackground", e);
        } catch (UserCancellationException e) {
            String message = printer.getContext().getString(R.string.sync_cancelled);
            _progress.finish(Result.ResultType.ERROR, message);
            LogMessage.logException("EETRegistration", "RegistrationJob.runOnBackground", e);
        } catch (SocketTimeoutException e) {
            // The timeout message embeds the exception text through the string's format argument.
            String message = printer.getContext().getString(R.string.sync_timeout_error, e.getMessage());
            _progress.finish(Result.ResultType.ERROR, message);
            LogMessage.logException("EETRegistration", "RegistrationJob.runOnBackground", e);
        } catch (Exception e) {
            String message = printer.getContext().getString(R.string.unknown_error, e.getMessage());
            _progress.finish(Result.ResultType.ERROR, message);
            LogMessage.logException("EETRegistration", "RegistrationJob.runOnBackground", e);
        } finally {
            _cancellationRequested = false;
        }
    }

    @Override
    public void processResult(DefaultPrintingResult result) {
        // Printing is re-enabled only after a failure, so the user can retry; a success disables
        // it to prevent a second receipt.
        _printAllowed = result.getType() == PrintingResultType.FAIL;
        if (result.getType() == PrintingResultType.FAIL) {
            _progress.finish(Result.ResultType.ERROR, result.getDescription());
        } else {
            _progress.update(result.getDescription());
            finishPrint();
        }
    }

    @Override
    public void processResult(PegasResult result) {
        // For Pegas printers printing stays disabled even on SCRIPT_ERROR, and the reported error
        // is the type of the first error only.
        _progress.update(result.getScriptResult().getDescripsionResId());
        _printAllowed = false;
        if (result.getScriptResult() == ScriptResultType.SCRIPT_ERROR) {
            _progress.finish(Result.ResultType.ERROR, result.getFirstError().getType().getDescripsionResId());
        } else {
            finishPrint();
        }
    }


    @Override
    public void onPrintFinished(IPrintingActivity activity) {
        // Delay comes from Settings; without a completed finishPrint in this run the activity
        // stays open.
        if (_autoFinishAllowed) {
            activity.finishActivityDelayed(Settings.autoFinishPrintingActivityOnSuccessMs);
        }
    }

    @Override
    public void onProgress(Message message) {
        _progress.update(message.getMessage());
    }


    @Override
    public void interruptSyncIfRequired() throws UserCancellationException {
        // Checked between steps; the exception unwinds to runOnBackground, which reports the
        // sync-cancelled message.
        if (_cancellationRequested) {
            throw new UserCancellationException();
        }
    }

    @Override
    public Boolean beforeActivityFinish(IPrintingActivity activity) {
        return _entity.beforeFinish(activity);

    }


    /**
     * Example: a new sale runs the data check, connection and server checks, then confirmation; if
     * confirming leaves the entity confirmed, the server exchange runs in the same pass, followed
     * by printing or failure handling according to the state it leaves. An already confirmed sale
     * skips the data check and confirmation but still checks connectivity. A sale that is only
     * ready to print goes straight to printing.
     */
    private void startEetSaleProcess(IPrinter printer) throws Exception {
        if (_entity.isNew()) {
            if (!checkSaleData()) {
                _printAllowed = false;
                return;
            }
            interruptSyncIfRequired();
        }
        // Connectivity is checked before confirming, so a new sale is not confirmed while the
        // server cannot be reached.
        if (_entity.isNew() || _entity.isConfirmed()) {
            checkConnectionAvailability();
            checkServerAvailability();
            interruptSyncIfRequired();
            if (!confirmSale()) {
                _printAllowed = false;
                return;
            }
            interruptSyncIfRequired();
        }

        if (_entity.isConfirmed()) {
            ResponseData response = receiveDataFromServer();
            // A non-SUCCESS reply only blocks printing here; whether printing or failure handling
            // follows depends on the state saveDataToDatabase left in the entity.
            if (response.getResultState() != RegisterEETSaleResponseState.SUCCESS) {
                _printAllowed = false;
            }
        }

        if (_entity.isReadyToPrint()) {
            printReceipt(printer);
        }

        // Checked after the print block, against the state the earlier steps left.
        if (_entity.isFailed()) {
            onSaleFailed();
        }

    }

    private boolean checkSaleData() {
        _progress.start(R.string.eet_check_sale_data);
        ResultCollection result = _entity.checkSaleData(getContext());
        // Errors and warnings from the check end up in the segment; only isSuccess decides whether
        // the process goes on.
        _progress.finish(result);
        return result.isSuccess();
    }

    private void checkConnectionAvailability() throws NotOnlineException {
        _progress.start(R.string.sync_check_internet_connection);
        // The exception leaves this method before finish, so runOnBackground closes the segment
        // with the error.
        if (!NetUtils.isOnline(getContext())) {
            throw new NotOnlineException();
        }
        _progress.finish();
    }

    private void checkServerAvailability() throws Exception {
        _progress.start(R.string.sync_check_server_connection);
        RemoteServerService service = createRemoteService(_connectionTimeout);
        try {
            // A malformed server URL is rethrown as InvalidServerURLException, which the caller's
            // catches then report.
            service.ping(DbAdapter.getInstance().getCurrent(), this);
        } catch (MalformedURLException e) {
            throw new InvalidServerURLException(e);
        }
        _progress.finish();
    }


    /**
     * Confirms a new sale; a sale that is not new is treated as already confirmed.
     * @throws Exception
     */
    private boolean confirmSale() throws Exception {
        if (_entity.isNew()) {
            _progress.start(R.string.eet_confirm_sale);
            ResultCollection result = _entity.confirm(getContext());
            _progress.finish(result);
            return result.isSuccess();
        } else {
            return true;
        }
    }

    /**
     * Connect to service and receive data, process data (ie. save warnings, codes etc.)
     * @throws Exception
     */
    private ResponseData receiveDataFromServer() throws Exception {
        _progress.start(R.string.eet_eet_communication);
        // finishUpload is called only after a reply arrives and is logged, so a failed send never
        // reaches it.
        EntityUploadPreperation entitesToUpload = new EntityUploadPreperation(_entity.getEntitesToUpload());

        String request = prepareServerMessage(entitesToUpload);
        saveRequest(request);
        // Last cancellation point in this method; after the request is sent there are no more
        // checks here.
        interruptSyncIfRequired();

        JSONObject responseJson = sendMessageToServer(request);
        saveResponse(responseJson);
        entitesToUpload.finishUpload();
        ResponseData response = parseResponse(responseJson);
        // Data is stored before the reply state is judged, so the entity data of a FAILED reply is
        // saved too.
        saveDataToDatabase(response);

        ResultCollection result = new ResultCollection();
        // A FAILED reply becomes one error: the description, then a space and the formatted error
        // code when a code exists, e.g. description only when the code is null.
        if (response.getResultState() == RegisterEETSaleResponseState.FAILED) {
            StringBuilderEx buffer = new StringBuilderEx();
            buffer.setSeparator(" ");
            buffer.append(response.getErrorDescription());
            if (response.getErrorCode() != null) {
                buffer.append(getContext().getString(R.string.eet_error_code, response.getErrorCode()));
            }
            result.addError(buffer.toString());
        }
        // Warnings are recorded whatever the reply state, so a successful segment can still show
        // them.
        for(String warning : response.getWarnings()) {
            result.addWarning(warning);
        }

        _progress.finish(result);
        return response;
    }



    private String prepareServerMessage(EntityUploadPreperation entitesToUpload) {
        _progress.update(R.string.eet_prepare_request_for_server);

        DeviceInfo deviceInfo = new DeviceInfo();
        RequestData requestData = new RequestData(deviceInfo, entitesToUpload.prepare());
        // The class property is excluded from the serialized JSON.
        String requestMsg = new EntityUploadSerializer().getJsonSerializer()
                .exclude("class").serialize(requestData);
        return requestMsg;
    }

    private void saveRequest(String message) {
        _progress.update(R.string.eet_log_request_for_server);
        // The full request text is written to the log under the EETRegistration tag before
        // sending.
        LogMessage.logInfo("EETRegistration", message);
    }

    private JSONObject sendMessageToServer(String requestMsg) throws Exception {
        _progress.update(R.string.sending_request_to_server);
        ITenant tenant = DbAdapter.getInstance().getCurrent();
        String customRequestName = _entity.getServerRequestName();
        // Endpoint is the CustomRequest route of the current tenant, indexed by the entity's
        // request name and tagged with client platform, module, version and device name.
        UrlBuilder urlBuilder = new UrlBuilder("CustomRequest", tenant)
                .setIndex(customRequestName)
                .includeClientPlatform()
                .includeClientAppModule()
                .includeVersion()
                .includeClientDeviceName();
        URL requestUrl = urlBuilder.build();
        RemoteServerService service = createRemoteService(_connectionTimeout);
        JSONObject result = service.customRequest(requestUrl, requestMsg, this);
        return result;
    }

    private void saveResponse(JSONObject responseJson) {
        _progress.update(R.string.eet_log_response_from_server);
        LogMessage.logInfo("EETRegistration", responseJson.toString());
    }

    private ResponseData parseResponse(JSONObject responseJson) throws JSONException {
        _progress.update(R.string.eet_process_response_from_server);
        ResponseData responseData = new ResponseData(responseJson);
        return responseData;
    }

    private void saveDataToDatabase(final ResponseData response) throws SQLException {
        _progress.update(R.string.sync_savingdata);
        // Runs inside a database transaction; a reply without an entities object stores nothing.
        DbAdapter.getInstance().getDb().doTransaction(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                JSONObject entitiesJson = response.getEntitiesJson();
                if (entitiesJson != null) {
                    _entity.saveData(getContext(), entitiesJson);
                }
                return null;
            }
        });
    }

    private void printReceipt(IPrinter printer) {
        IPrintTemplate template = _entity.getPrintTemplate();
        // With no template the process completes without printing and printing is disabled.
        if (template == null) {
            _progress.start(R.string.eet_process_finishing);
            _printAllowed = false;
            finishPrint();
        } else {
            int textResourceId = _entity.hasTemporaryReceipt() ? R.string.eet_print_temp_receipt : R.string.eet_print_receipt;
            _progress.start(textResourceId);
            // This job receives the print result; the matching processResult overload then
            // finishes the process or reports the failure.
            printer.print(template, this);
        }
    }

    private void finishPrint() {
        try {
            // The entity is finished inside a transaction, and onProcessCompleted runs only after
            // that transaction; any exception is wrapped as RuntimeException because the callers
            // declare no checked exceptions.
            DbAdapter.getInstance().getDb().doTransaction(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                            _entity.finishPrint(getContext());
                    return null;
                }
            });
            _entity.onProcessCompleted(getContext());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Closes the current segment and adds a success note; enabling auto-finish here is what
        // lets onPrintFinished close the activity.
        _progress.finish();
        _progress.addInfo(Result.ResultType.SUCCESS, R.string.eet_process_finished);
        _autoFinishAllowed = true;
    }

    /**
     * Mirrors finishPrint for a failed sale: the entity update is transactional, completion comes
     * after it, and printing is disabled while the process is still reported as finished.
     */
    private void onSaleFailed() throws SQLException {
        _progress.start(R.string.eet_process_fail_finishing);
        DbAdapter.getInstance().getDb().doTransaction(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                _entity.onSaleFailed();
                return null;
            }
        });
        _entity.onProcessCompleted(getContext());
        _printAllowed = false;
        _progress.finish();
        _progress.addInfo(Result.ResultType.SUCCESS, R.string.eet_process_finished);
    }

    private RemoteServerService createRemoteService(int connectionTimeout) {
        // Credentials are read from preferences on each call, so every created service uses the
        // current username and password.
        RemoteServerService service = new RemoteServerService(getContext(),
                 new ReconnectionCounterProvider(),
                 new Sleeper(this),
                 SfaPreferences.getUsername(),
                 SfaPreferences.getPassword());
        service.setConnectionTimeout(connectionTimeout);
        service.setReadTimeout(connectionTimeout);
        return service;
    }

    private Context getContext() {
        // Uses the application context rather than the printer's.
        return Application.getInstance().getApplicationContext();
    }


}
