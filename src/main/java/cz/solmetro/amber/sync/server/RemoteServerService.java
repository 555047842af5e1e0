/*
 * Wraps HTTP calls to a synchronization server. Each public method builds a URL for one server
 * action with UrlBuilder and passes it to getResponse, which retries through a
 * ReconnectionCounter, pausing and reporting progress between attempts. Each attempt goes to
 * getSingleResponse, which opens one HttpURLConnection, optionally writes a request body through
 * an IOutputWriter, maps the status code to exceptions in checkResponse and reads the body through
 * an IInputReader. The user name, password and timeouts held in fields apply to every connection,
 * with the credentials sent only when the call asks for authorization. Responses come back as
 * strings, JSON, deserialized objects or files saved into Article targets.
 */
package cz.solmetro.amber.sync.server;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import cz.solmetro.amber.CoreConfig;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.Article;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.io.StacktraceRepository;
import cz.solmetro.amber.sync.SyncResult;
import cz.solmetro.amber.sync.exceptions.InternalServerErrorException;
import cz.solmetro.amber.sync.exceptions.InvalidServerURLException;
import cz.solmetro.amber.sync.exceptions.LoginException;
import cz.solmetro.amber.sync.exceptions.RejectedException;
import cz.solmetro.amber.sync.exceptions.ServerAvailabilityException;
import cz.solmetro.amber.sync.exceptions.SyncServerException;
import cz.solmetro.amber.sync.exceptions.SyncServerNoContentException;
import cz.solmetro.amber.sync.exceptions.UrlNotFoundException;
import cz.solmetro.amber.sync.items.IFeedbackListener;
import cz.solmetro.amber.sync.items.Message;
import cz.solmetro.amber.sync.items.MessageType;
import cz.solmetro.amber.sync.server.utils.ReconnectionCounter;
import cz.solmetro.amber.sync.server.utils.ReconnectionCounterProvider;
import cz.solmetro.amber.sync.server.utils.Sleeper;
import cz.solmetro.amber.sync.setup.definition.SetupDefinition;
import cz.solmetro.amber.sync.setup.definition.SetupDefinitionSerializer;
import cz.solmetro.amber.sync.utils.DeviceInfo;
import cz.solmetro.amber.sync.utils.SyncQueueCheckResult;
import cz.solmetro.amber.utils.TextUtils;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An instance is bound to one user: name and password are fixed at construction, while the
 * timeouts can be changed and take effect on the next connection opened.
 */
public class RemoteServerService {

    private final Context _context;
    private final ReconnectionCounterProvider _reconnectionCounterProvider;
    private final String _userName;
    private final String _password;
    /**
     * May be null, in which case getResponse retries immediately without pausing.
     */
    private final Sleeper _sleeper;
    /**
     * Passed to HttpURLConnection.setConnectTimeout and setReadTimeout, which take milliseconds;
     * zero there means no timeout.
     */
    private int _connectionTimeoutMs;
    private int _readTimeoutMs;

    public RemoteServerService(Context context, ReconnectionCounterProvider reconnectionCounterProvider, Sleeper sleeper, String userName, String password) {
        _context = context;
        _reconnectionCounterProvider = reconnectionCounterProvider;
        _sleeper = sleeper;
        _userName = userName;
        _password = password;
        // Defaults come from CoreConfig; the setters can override them per instance afterwards.
        setConnectionTimeout(CoreConfig.connectionTimeout);
        setReadTimeout(CoreConfig.socketTimeout);
    }

    public int getConnectionTimeout() {
        return _connectionTimeoutMs;
    }

    public void setConnectionTimeout(int timeout) {
        this._connectionTimeoutMs = timeout;
    }

    public int getReadTimeout() {
        return _readTimeoutMs;
    }

    public void setReadTimeout(int timeout) {
        this._readTimeoutMs = timeout;
    }

    /**
     * Unauthenticated check; the body must be exactly "Ping" or a plain Exception is thrown, while
     * network failures go through the retry loop first.
     */
    public void ping(ITenant tenant, IFeedbackListener feedback) throws Exception {
        UrlBuilder builder = new UrlBuilder("Ping", tenant);
        URL url = builder.build();
        boolean authorize = false;
        String response = getStringResponse(url, authorize, feedback);
        if (!response.equals("Ping"))
            throw new Exception("Invalid ping response");
    }


    /**
     * baseUrl must be non-null because isEmpty is called on it; an empty string is handed to the
     * builder as null rather than as "".
     */
    public void ping(ITenant tenant, IFeedbackListener feedback, String baseUrl) throws Exception {
        UrlBuilder builder = new UrlBuilder("Ping", tenant);
       if (baseUrl.isEmpty()) {
           builder.baseUrl(null);
       } else {
           builder.baseUrl(baseUrl);
       }
        URL url = builder.build();
        boolean authorize = false;
        String response = getStringResponse(url, authorize, feedback);

        if (!response.equals("Ping"))
            throw new Exception("Invalid ping response");

    }

    /**
     * Sends the device info JSON as the request body. Because a writer is given, the connection
     * uses POST. The body must parse as a UUID; any other reply, including an error text, is
     * reported as a LoginException.
     */
    public void startSynchronization(UUID sessionId, ITenant tenant, char syncMode, IFeedbackListener feedback) throws Exception {
        UrlBuilder builder = new UrlBuilder("StartSynchronization", tenant);
        builder.includeSessionId(sessionId);
        builder.includeUserName(_userName);
        builder.includeClientPlatform();
        builder.includeClientAppModule();
        builder.includeVersion();
        builder.setSyncMode(syncMode);
        builder.includeClientDeviceName();
        URL url = builder.build();
        String outputData = getDeviceInfo();
        String response = getResponse(url, true, null, new StringInputReader(), new StringOutputWriter(outputData), feedback);
        try {
            UUID.fromString(response);
        } catch (Exception e) {
            throw new LoginException();
        }
    }

    /**
     * flexjson adds a "class" property by default; excluding it keeps only the DeviceInfo fields
     * in the payload.
     */
    private String getDeviceInfo() {
        DeviceInfo deviceInfo = new DeviceInfo();
        return new JSONSerializer().exclude("class").serialize(deviceInfo);
    }

    /**
     * The cast assumes the server replies with a JSON object; an array reply would raise
     * ClassCastException.
     */
    public JSONObject getTableData(UUID sessionId, ITenant tenant, String table, int page, long lastSyncRowVersion, IFeedbackListener feedback) throws Exception {
        UrlBuilder builder = new UrlBuilder("TableData", tenant);
        builder.includeSessionId(sessionId);
        builder.setParameter2(table);
        builder.setLastSyncRowVersion(lastSyncRowVersion);
        builder.setPage(page);
        URL url = builder.build();
        String response = getStringResponse(url, true, feedback);
        return (JSONObject)convertResponseToJson(response);
    }

    /**
     * Issues the same request as getTableData but returns only a summary object with
     * TotalRowsCount, HasNextPage and a Rows array of indexes, without parsing the rows
     * themselves.
     */
    public JSONObject getTableDataInfo(UUID sessionId, ITenant tenant, String table, int page, long lastSyncRowVersion, IFeedbackListener feedback) throws Exception {
        UrlBuilder builder = new UrlBuilder("TableData", tenant);
        builder.includeSessionId(sessionId);
        builder.setParameter2(table);
        builder.setLastSyncRowVersion(lastSyncRowVersion);
        builder.setPage(page);
        URL url = builder.build();
        String response = getStringResponse(url, true, feedback);
        // reads only the row count and paging flag by text search instead of parsing the whole response
        JSONObject result = new JSONObject();
        String text = "\"TotalRowsCount\"";
        // indexOf finds the T after the opening quote, and adding the 16-character quoted key
        // skips the name, its closing quote and the colon. For {"TotalRowsCount": 42, ...} the
        // window starts at " 42, ..." and is at most 20 characters long.
        int ixStart = response.indexOf("TotalRowsCount") + text.length();
        int ixEnd = Math.min((response.length() - 1), (ixStart + 20));
        String textWithTotalRowsCount = response.substring(ixStart, ixEnd);
        // The count must be followed by a comma inside the window: " 42," gives delimiter index 3
        // and " 42" trims to 42, but with no comma substring(0, -1) throws.
        int delimiterIx = textWithTotalRowsCount.indexOf(",");
        int totalRowsCount = Integer.parseInt(textWithTotalRowsCount.substring(0, delimiterIx).trim());
        result.put("TotalRowsCount", totalRowsCount);
        // Matches only the exact spacing "HasNextPage": true with one space after the colon; any
        // other formatting yields false.
        if (response.indexOf("HasNextPage\": true") >= 0) {
            result.put("HasNextPage", true);
        } else {
            result.put("HasNextPage", false);
        }
        // Counts each "}," in the response text and adds one for the final row, which has no
        // trailing comma: {..},{..},{..} gives 2 + 1 = 3.
        int ix = 0;
        int rowsCount = 0;
        if (totalRowsCount > 0) {
            while (ix != -1) {
                ix = response.indexOf("},", ix);
                if (ix != -1) {
                    rowsCount++;
                    ix += 2;
                }
            }
            rowsCount = rowsCount + 1;
        }
        //create array with rows positions - necessary for iteration
        JSONArray rows = new JSONArray();
        // Rows holds only the positions 0..rowsCount-1, so callers can iterate its length without
        // having the row data.
        for (int i = 0; i< rowsCount; i++) {
            rows.put(i);
        }
        result.put("Rows", rows);
        return result;
    }


    /**
     * Same paging inputs as getTableData, but targets the SyncRangeContent action and asks for
     * complete sync row info.
     */
    public JSONObject getSyncRangeContent(UUID sessionId, ITenant tenant, String table, int page, long lastSyncRowVersion, IFeedbackListener feedback) throws Exception {
        UrlBuilder builder = new UrlBuilder("SyncRangeContent", tenant);
        builder.includeSessionId(sessionId);
        builder.setParameter2(table);
        builder.setLastSyncRowVersion(lastSyncRowVersion);
        builder.setPage(page);
        builder.withCompleteSyncRowInfo();
        URL url = builder.build();
        String response = getStringResponse(url, true, feedback);
        return (JSONObject) convertResponseToJson(response);
    }

    public long getTimeStamp(UUID sessionId, ITenant tenant, IFeedbackListener feedback) throws Exception {
        UrlBuilder builder = new UrlBuilder("TimeStamp", tenant);
        builder.includeSessionId(sessionId);
        URL url = builder.build();
        String response = getStringResponse(url, true, feedback);
        
        // Expects a JSON array and takes "RV" from its first element; an empty array makes
        // getJSONObject throw JSONException.
        long timestamp = ((JSONArray)convertResponseToJson(response)).getJSONObject(0).getLong("RV");
        return timestamp;
    }

    public int getUpdateVersion(UUID sessionId, ITenant tenant, IFeedbackListener feedback) throws Exception {
        UrlBuilder builder = new UrlBuilder("UpdateVersion", tenant);
        // The first parameter is always the literal "AndroidAppVersion".
        builder.addParameter1("AndroidAppVersion");
        builder.includeSessionId(sessionId);
        builder.includeClientAppModule();
        builder.includeClientPlatform();
        builder.includeClientAppEdition();
        URL url = builder.build();
        String response = getStringResponse(url, true, feedback);
        // The body must be a plain integer; parseInt runs outside the retry loop, so a
        // NumberFormatException here is not retried.
        return Integer.parseInt(response);
    }
    
    public void downloadBlob(UUID sessionId, ITenant tenant, UUID tableId, String filename, IFeedbackListener feedback) throws Exception {
        UrlBuilder builder = new UrlBuilder("Blob", tenant);
        builder.withSessionId(sessionId);
        builder.setParameter2(tableId.toString());
        URL url = builder.build();
        // The body is streamed into a file named by filename through BlobArticle; the Article
        // returned by the reader is discarded.
        Article targetFile = new BlobArticle(()->_context, (Text) ()->filename);
        ArticleInputReader reader = new ArticleInputReader(targetFile);
        getResponse(url, true, null, reader, null, feedback);
    }


    /**
     * Needs no session id; the package bytes go straight into the caller's Article.
     */
    public void downloadPackage(ITenant tenant, Article targetFile, IFeedbackListener feedback) throws Exception {
        UrlBuilder builder = new UrlBuilder("UpdatePackage", tenant);
        builder.includeClientAppModule();
        builder.includeClientAppEdition();
        URL url = builder.build();
        ArticleInputReader reader = new ArticleInputReader(targetFile);
        getResponse(url, true, null, reader, null, feedback);
    }

    public void uploadData(UUID sessionId, ITenant tenant, String outputData, IFeedbackListener feedback) throws Exception {
        UrlBuilder builder = new UrlBuilder("UploadData", tenant);
        builder.includeSessionId(sessionId);
        URL url = builder.build();
        // The catch sees the exception only if the reconnection counter lets it propagate out of
        // the retry loop.
        try {
            getResponse(url, outputData, feedback);
        } catch (InternalServerErrorException e) {
            //log output data
            try {
                // Locale.ROOT keeps the timestamp digits ASCII whatever the device locale is.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT);
                String filename = "bug76482-" + _userName + "-" + dateFormat.format(new Date()) + ".uploadlog";
                StacktraceRepository stacktraceRepository = new StacktraceRepository(() -> _context);
                // The payload that failed is written as a file through StacktraceRepository.
                stacktraceRepository.save(new ByteArrayInputStream(outputData.getBytes()), filename);
            } catch (Exception eLog) {
                // A failure to save is only logged, so the original server error is still rethrown
                // below.
                Log.e("CRM", "Cannot create file with error message", eLog);
            }
            throw e;
        }
    }

    public void uploadBlobFile(UUID sessionId, ITenant tenant, UUID tableId, Article sourceFile, IFeedbackListener feedback) throws Exception {
        UrlBuilder builder = new UrlBuilder("UploadBlobFile", tenant);
        builder.addParameter1(tableId.toString());
        builder.includeSessionId(sessionId);
        URL url = builder.build();
        // The content type is fixed to image/jpeg whatever the Article holds.
        String contentType = "image/jpeg";
        boolean authorize = true;
        // No reader is given, so once the status code passes checkResponse the response body is
        // never read.
        getResponse(url, authorize, contentType , null, new ArticleOutputWriter(sourceFile), feedback);
    }

    public void uploadFile(ITenant tenant, Article sourceFile, String orderNr, String contentType, IFeedbackListener feedback) throws Exception {
        // Each '.' in the name becomes "!!!" before it goes into the URL, so photo.jpg is sent as
        // photo!!!jpg.
        String filename = sourceFile.name().replace(".", "!!!");
        UrlBuilder builder = new UrlBuilder("UploadFile", tenant);
        builder.addParameter1(orderNr);
        builder.addParameter1(filename);
        // Uses the String overload with the literal "NULL" instead of a session UUID.
        builder.includeSessionId("NULL");
        URL url = builder.build();
        boolean authorize = true;
        getResponse(url, authorize, contentType, null, new ArticleOutputWriter(sourceFile), feedback);
    }

    public void finishSynchronization(UUID sessionId, ITenant tenant, SyncResult result, IFeedbackListener feedback) throws Exception {
        UrlBuilder builder = new UrlBuilder("FinishSynchronization", tenant);
        builder.includeSessionId(sessionId);
        URL url = builder.build();
        // The result's JSON data is serialized with flexjson and posted; the reply body is
        // ignored.
        String data = new JSONSerializer().serialize(result.getJsonData());
        getResponse(url, data, feedback);
    }

    public SetupDefinition getSyncSetupDefinition(UUID sessionId, ITenant tenant,  IFeedbackListener feedback) throws Exception {
        UrlBuilder builder = new UrlBuilder("GetSyncSetupDefinition", tenant);
        builder.includeSessionId(sessionId);
        URL url = builder.build();
        String response = getStringResponse(url, true, feedback);
        // The same SetupDefinitionSerializer is used by setSyncSetupDefinition, so both directions
        // share one format.
        SetupDefinition setupDef = new SetupDefinitionSerializer().deserialize(response);
        return setupDef;
    }

    public void setSyncSetupDefinition(UUID sessionId, ITenant tenant, SetupDefinition definition,  IFeedbackListener feedback) throws Exception {
        UrlBuilder builder = new UrlBuilder("SetSyncSetupDefinition", tenant);
        builder.includeSessionId(sessionId);
        URL url = builder.build();
        String data = new SetupDefinitionSerializer().serialize(definition);
        getResponse(url, data, feedback);
    }

    public JSONObject customRequest(ITenant tenant, String index, String outputData, IFeedbackListener feedback) throws Exception {
        UrlBuilder builder = new UrlBuilder("CustomRequest", tenant);
        builder.setIndex(index);
        URL url = builder.build();
        // The index chosen here is added to the URL before delegating to the URL overload.
        return customRequest(url, outputData, feedback);
    }

    public JSONObject customRequest(URL url, String outputData, IFeedbackListener feedback) throws Exception {
        // Always authorized and always sends outputData as the body; the reply must be a JSON
        // object for the cast to succeed.
        String response = getResponse(url, true, null, new StringInputReader(), new StringOutputWriter(outputData), feedback);
        return (JSONObject)convertResponseToJson(response);
    }

    public SyncQueueCheckResult getSyncQueueCheck(UUID sessionId, ITenant tenant,  IFeedbackListener feedback) throws Exception {
        UrlBuilder builder = new UrlBuilder("SyncQueueCheck", tenant);
        builder.includeSessionId(sessionId);
        URL url = builder.build();
        String response = getStringResponse(url, true, feedback);
        // flexjson maps the JSON reply onto a new SyncQueueCheckResult instance.
        SyncQueueCheckResult syncResult = (SyncQueueCheckResult)new JSONDeserializer<>().deserialize(response, SyncQueueCheckResult.class);
        return syncResult;
    }

    /**
     * An authorized upload with a string body and no content type; the reply body is not read.
     */
    private void getResponse(URL url, String outputData, IFeedbackListener feedback) throws Exception {
        boolean authorize = true;
        String contentType = null;
        getResponse(url, authorize, contentType, null, new StringOutputWriter(outputData), feedback);
    }

    /**
     * No writer is given, so the request carries no body and the reply is read back as a string.
     */
    private String getStringResponse(URL url, boolean authorize, IFeedbackListener feedback) throws Exception {
        return getResponse(url, authorize, null, new StringInputReader(), null, feedback);
    }

    /**
     * Each pass reports progress, pauses for the counter's current interval and then makes one
     * attempt. A success returns the reader's result. Every failure is logged and handed to
     * reconnectionCounter.handleException, so the loop ends only by returning or by an exception
     * thrown out of the counter, feedback or sleep. SocketException is wrapped as
     * ServerAvailabilityException and UnknownHostException as InvalidServerURLException; others
     * pass unchanged, with the general catch kept last.
     */
    private <T> T getResponse(URL url, boolean authorize, String contentType, IInputReader<T> reader, IOutputWriter writer, IFeedbackListener feedback) throws Exception {
        FeedbackSender feedbackSender = new FeedbackSender(_context, feedback);
        // A fresh counter per request means the attempt numbers and pauses of one call never carry
        // over to the next.
        ReconnectionCounter reconnectionCounter = _reconnectionCounterProvider.createInstance();

        while (true) {
            // Feedback goes out before the pause, so the user sees the retry warning while
            // waiting.
            sendFeedback(reconnectionCounter, feedbackSender);

            if (_sleeper != null) {
                _sleeper.sleep(reconnectionCounter.getPause());
            }

            try {
                T data = getSingleResponse(url, authorize, contentType, reader, writer);
                // Sent only after the body has been fully read by the reader.
                feedbackSender.send(MessageType.INFO, R.string.sync_decodingdata);

                return data;
            } catch (SocketException ex) {
                logException(ex, url);
                reconnectionCounter.handleException(new ServerAvailabilityException(ex));
            } catch (SocketTimeoutException ex) {
                logException(ex, url);
                reconnectionCounter.handleException(ex);
            } catch (SyncServerException ex) {
                logException(ex, url);
                reconnectionCounter.handleException(ex);
            } catch (UnknownHostException ex) {
                logException(ex, url);
                reconnectionCounter.handleException(new InvalidServerURLException(ex));
            } catch (Exception ex) {
                logException(ex, url);
                reconnectionCounter.handleException(ex);
            }
        }
    }

    /**
     * Writing the body has to come before checkResponse, because getResponseCode sends the
     * request, and reading comes after the status check so error replies never reach the reader.
     * The connection is disconnected in finally on every path.
     */
    private <T> T getSingleResponse(URL url, boolean authorize, String contentType, IInputReader<T> reader, IOutputWriter writer) throws Exception {
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = createNewConnection(url, authorize, contentType, _userName, _password);

            if (writer != null) {
                // Enabling output is required before getOutputStream; with the default method this
                // makes HttpURLConnection send a POST.
                urlConnection.setDoOutput(true);
                writer.write(new BufferedOutputStream(urlConnection.getOutputStream()));
            }

            checkResponse(urlConnection);

            // Callers that pass no reader get null and the body stays unread.
            if (reader == null)
                return null;

            T data = reader.read(new BufferedInputStream(urlConnection.getInputStream()));

            return data;
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Attempt 1 sends an INFO message; later attempts send a WARNING with the number of failed
     * attempts so far, so the third attempt shows 2.
     */
    private void sendFeedback(ReconnectionCounter reconnectionCounter, FeedbackSender feedbackSender) {
        if (reconnectionCounter.getConnectionAttempt() == 1) {
            feedbackSender.send(MessageType.INFO, R.string.sending_request_to_server);
        } else {
            feedbackSender.send(MessageType.WARNING, R.string.connection_to_server_error_waiting_with_counter, reconnectionCounter.getConnectionAttempt() - 1);
        }
    }

    private HttpURLConnection createNewConnection(URL url, boolean authorize, String contentType, String userName, String password) throws Exception {
        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

        // Redirects are not followed, so a 3xx status reaches checkResponse and ends up as a
        // SyncServerException.
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setConnectTimeout(getConnectionTimeout());
        urlConnection.setReadTimeout(getReadTimeout());

        // The header is only added when authorize is true, so ping requests carry no credentials.
        if (authorize)
            urlConnection.setRequestProperty("Authorization", getBasicAuthString(userName, password));

        // Without an explicit content type the connection keeps its own default.
        if (!TextUtils.isEmpty(contentType))
            urlConnection.setRequestProperty("Content-Type", contentType);

        return urlConnection;
    }

    private void checkResponse(HttpURLConnection urlConnection) throws Exception {
        int responseCode;

        try {
            responseCode = urlConnection.getResponseCode();
        } catch (Exception e) {
            // A failure whose message starts with "No auth" is reported as a login failure instead
            // of a generic error.
            if (e.getMessage() != null && e.getMessage().startsWith("No auth"))
                throw new LoginException();

            throw e;
        }

        String responseMessage = urlConnection.getResponseMessage();

        // HttpURLConnection reports -1 when the reply is not valid HTTP.
        if (responseCode == -1)
            throw new Exception("Response from server is not valid");

        // Only 200 returns normally; the listed codes map to dedicated exceptions, and any other
        // code falls through to the checks below.
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK: return;
            case HttpURLConnection.HTTP_UNAUTHORIZED: throw new LoginException();
            case HttpURLConnection.HTTP_FORBIDDEN: throw new RejectedException(responseMessage);
            case HttpURLConnection.HTTP_NO_CONTENT: throw new SyncServerNoContentException();
            case HttpURLConnection.HTTP_INTERNAL_ERROR: throw new InternalServerErrorException();
            case HttpURLConnection.HTTP_NOT_FOUND: throw new UrlNotFoundException();
        }

        // A reason phrase starting with "Timeout expired" is turned into a SocketTimeoutException.
        if (responseMessage.startsWith("Timeout expired"))
            throw new SocketTimeoutException();

        InputStream responseErrorStream = urlConnection.getErrorStream();
        String errorMessage = responseErrorStream != null ? TextUtils.convertStreamToString(responseErrorStream) : "";

        // For example, a 502 with reason "Bad Gateway" gives the message "Bad Gateway (502)", and
        // any error body text is attached as the detail.
        throw new SyncServerException(responseMessage + " (" + responseCode + ")", errorMessage);
    }

    private String getBasicAuthString(String userName, String password) {
        String labelAndPassword = userName + ":" + password;
        // For user "a" and password "b", "a:b" encodes to "YTpi", giving "Basic YTpi"; NO_WRAP
        // keeps line breaks out of the header value.
        String encodedString = Base64.encodeToString(labelAndPassword.getBytes(), Base64.NO_WRAP);
        return "Basic " + encodedString;
    }

    private Object convertResponseToJson(String response)  throws JSONException {
        JSONTokener tokener = new JSONTokener(response);
        // nextValue returns whichever JSON value comes first (object, array, string, number and so
        // on), and callers cast it to the type they expect.
        return tokener.nextValue();
    }

    private void logException(Exception ex, URL url) {
        // Includes the URL, so logged failures show which server action and parameters were
        // involved.
        LogMessage.logException("Synchronization", "getResponse - URL = " + url, ex);
    }

    /**
     * Decides how a successful reply body is consumed and what type getResponse returns.
     */
    private interface IInputReader<T> {
        T read(InputStream inputStream) throws Exception;
    }

    private static class StringInputReader implements IInputReader<String> {
        public String read(InputStream inputStream) throws Exception {
            return TextUtils.convertStreamToString(inputStream);
        }
    }

    private static class ArticleInputReader implements IInputReader<Article> {
        private final Article article;

        public ArticleInputReader(Article article) {
            this.article = article;
        }

        /**
         * Saves the whole stream into the article and returns that same article.
         */
        public Article read(InputStream inputStream) throws Exception {
            article.save(inputStream);
            return this.article;
        }
    }

    /**
     * Writes a request body and is responsible for closing the stream it is given.
     */
    private interface IOutputWriter {
        void write(OutputStream stream) throws Exception;
    }

    private static class StringOutputWriter implements IOutputWriter {
        private final String _string;

        public StringOutputWriter(String string) {
            _string = string;
        }

        public void write(OutputStream stream) throws Exception {
            // getBytes uses the platform default charset; the stream is closed after writing so
            // the request body is complete.
            stream.write(_string.getBytes());
            stream.flush();
            stream.close();
        }
    }

    private static class ArticleOutputWriter implements IOutputWriter {
        private final Article article;

        public ArticleOutputWriter(Article article) {
            this.article = article;
        }

        /**
         * Copies the article in 4096-byte chunks. The source stream is closed in finally even when
         * the copy fails, while the output stream is flushed and closed only after a full copy.
         */
        public void write(OutputStream stream) throws Exception {
            InputStream dataToSend = null;
            try {
                dataToSend = article.get();
                byte[] buff = new byte[4096];
                int length;
                while ((length = dataToSend.read(buff)) != -1) {
                    stream.write(buff, 0, length);
                }
                stream.flush();
                stream.close();
            } finally {
                if (dataToSend != null)
                    dataToSend.close();
            }
        }
    }

    /**
     * Turns string resource ids into Message objects for the listener; with a null listener every
     * send does nothing.
     */
    private static class FeedbackSender {
        private final Context _context;
        private final IFeedbackListener _listener;

        public FeedbackSender(Context context, IFeedbackListener listener) {
            _context = context;
            _listener = listener;
        }

        public void send(MessageType type, int messageResourceId) {
            if (_listener != null) {
                Message message = new Message(type, _context.getString(messageResourceId));
                _listener.onProgress(message);
            }
        }

        public void send(MessageType type, int messageResourceId, Object parameter) {
            if (_listener != null) {
                // The parameter fills the format placeholder of the string resource, such as the
                // attempt count in the retry warning.
                Message message = new Message(type, _context.getString(messageResourceId, parameter));
                _listener.onProgress(message);
            }
        }
    }

}
