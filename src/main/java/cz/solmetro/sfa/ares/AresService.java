/*
 * Background service that looks up a company by an 8-character ico through the ARES REST endpoint
 * and reports progress and outcome through local broadcasts. For each intent it marks a static
 * state RUNNING and broadcasts unfinished details. It then validates the ico, checks connectivity,
 * fetches and maps the JSON, and broadcasts finished details holding a success or error result.
 * Receivers listen for ACTION_SERVICE_STATE_CHANGED and read an AresServiceDetails from
 * EXTRA_DETAILS. The state returns to STOPPED in a finally block.
 */
package cz.solmetro.sfa.ares;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.exceptions.InternalServerErrorException;
import cz.solmetro.amber.sync.exceptions.LoginException;
import cz.solmetro.amber.sync.exceptions.RejectedException;
import cz.solmetro.amber.sync.exceptions.SyncServerException;
import cz.solmetro.amber.sync.exceptions.SyncServerNoContentException;
import cz.solmetro.amber.sync.exceptions.UrlNotFoundException;
import cz.solmetro.amber.utils.JsonData;
import cz.solmetro.amber.utils.NetUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class AresService extends IntentService {

	public static final String ACTION_SERVICE_STATE_CHANGED = "cz.solmetro.sfa.ares.AresService.Changed";

	public static final String EXTRA_DETAILS = "cz.solmetro.sfa.ares.AresService.Details";

	public static final String EXTRA_ICO = "cz.solmetro.sfa.ares.AresService.Ico";

	/**
	 * Static, so getState and isRunning can be read from any component without binding to the
	 * service.
	 */
	private static AresServiceState _state = AresServiceState.STOPPED;

	public AresService() {
		super("AresService");
	}

	public static AresServiceState getState() {
		return _state;
	}

	public static boolean isRunning() {
		return _state.isRunningState();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("AresService", "onHandleIntent");

		try {
			_state = AresServiceState.RUNNING;
			// The first broadcast carries unfinished details, so listeners know a lookup has
			// started before any result exists.
			sendChangedBroadcast(new AresServiceDetails(false));

			if (!intent.hasExtra(EXTRA_ICO)) {
				LogMessage.logError("ARES", "Intent neobsahuje pozadovany atribut ico");
				sendChangedBroadcast(new AresServiceErrorResult(R.string.ares_load_data_error_unknown));

			} else {
				String ico = intent.getStringExtra(EXTRA_ICO);
				// Only the length is checked, so "1234567" gets the bad-ico message while any
				// 8-character string goes on to the request.
				if (ico != null && ico.length() == 8) {
					if (NetUtils.isOnline(this)) {
						sendChangedBroadcast(getResultFromAres(ico));

					} else {
						sendChangedBroadcast(new AresServiceErrorResult(R.string.ares_load_data_error_no_connenction));
					}
				} else {
					sendChangedBroadcast(new AresServiceErrorResult(R.string.ares_load_data_error_bad_ico));
				}
			}

		} catch (IOException e) {
			// I/O failures, including the SocketTimeoutException thrown by checkResponse, are
			// reported as the ARES service being unreachable. Anything else not caught here is
			// reported as an unknown error.
			LogMessage.logException("ARES", "IOException (getResultFromAres)", e);
			sendChangedBroadcast(new AresServiceErrorResult(R.string.ares_load_data_error_no_ares_service));

		} catch (Exception e) {
			LogMessage.logException("ARES", "Unhandled exception", e);
			sendChangedBroadcast(new AresServiceErrorResult(R.string.ares_load_data_error_unknown));

		} finally {
			Log.d("AresService", "Finished");
			// Runs even when the lookup fails, so isRunning turns false after every intent.
			_state = AresServiceState.STOPPED;
		}
	}

	private AresServiceResult getResultFromAres(String ico) throws Exception {
		// The system property "ares.url" can replace the default endpoint, and %s takes the ico,
		// e.g. ".../ekonomicke-subjekty/12345678".
		String result = getResultFromRemoteServer(String.format(System.getProperty("ares.url", ARES_URL), ico));

		JsonData dResult = new JsonData(result);
		// The response's ico must match the requested one. A missing "ico" defaults to "" and so
		// also yields the unknown-error result.
		if (dResult.str("ico", "").equals(ico)) {
			// A missing "sidlo" becomes an empty object, so every address field then defaults to
			// "".
			JsonData dSidlo = dResult.subset("sidlo", () -> new JsonData("{}"));
			// The orientation number and its letter are joined, e.g. "12" and "a" give "12a", and
			// passed as the land registry number. cisloDomovni is passed as the house number.
			return new AresServiceSuccessResult(new AresSubject(
					dResult.str("obchodniJmeno", ""),
					dSidlo.str("nazevObce", ""),
					dSidlo.str("nazevUlice", ""),
					dSidlo.str("cisloOrientacni", "") + dSidlo.str("cisloOrientacniPismeno", ""),
					dSidlo.str("cisloDomovni",  ""),
					dSidlo.str("psc", "")
			));
		} else {
			return new AresServiceErrorResult(R.string.ares_load_data_error_unknown);
		}
	}

	/**
	 * Reads the whole body as one string. The connection is disconnected in finally even when
	 * checkResponse throws.
	 */
	private String getResultFromRemoteServer(String url) throws Exception {
		URL urlObj = new URL(url);
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) urlObj.openConnection();

			checkResponse(urlConnection);
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());

			String response = TextUtils.convertStreamToString(in);

			return response;

		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Turns the HTTP status into a typed exception and returns normally only for 200.
	 */
	private void checkResponse(HttpURLConnection urlConnection) throws Exception {
		int httpStatus;
		try {
			httpStatus = urlConnection.getResponseCode();

		} catch (Exception ex) {
			// A getResponseCode failure whose message starts with "No auth" becomes
			// LoginException, and any other failure is rethrown unchanged.
			if (ex.getMessage() != null && ex.getMessage().startsWith("No auth")) {
				throw new LoginException();

			} else {
				throw ex;
			}
		}
		String messageText = urlConnection.getResponseMessage();

		// HttpURLConnection returns -1 when the response has no valid status line.
		if (httpStatus == -1) {
			throw new Exception("Response from server is not valid");

		} else if (httpStatus == 200) {
			// ok

		} else if (httpStatus == 401) {
			throw new LoginException();

		} else if (httpStatus == 403) {
			throw new RejectedException(messageText);

		} else if (httpStatus == 204) {
			// 204 counts as a failure here, since a body is required.
			throw new SyncServerNoContentException();

		} else if (httpStatus == 500) {
			throw new InternalServerErrorException();

		} else if (httpStatus == 404) {
			throw new UrlNotFoundException();

		} else if (messageText.startsWith("Timeout expired")) {
			// Reached only for statuses not matched above. This exception is an IOException, so
			// onHandleIntent reports the service as unreachable.
			throw new SocketTimeoutException();

		} else {
			InputStream errorStream = urlConnection.getErrorStream();
			String errorMessage = "";

			if (urlConnection.getErrorStream() != null) {
				errorMessage = TextUtils.convertStreamToString(errorStream);
			}

			// A status such as 502 gives the message "<reason> (502)" together with the error
			// body, or "" when there is none.
			throw new SyncServerException(messageText + " (" + httpStatus + ")", errorMessage);
		}
	}

	private void sendChangedBroadcast(final AresServiceResult result) {
		// Wrapping a result always produces finished details.
		sendChangedBroadcast(new AresServiceDetails(result));
	}

	private void sendChangedBroadcast(final AresServiceDetails details) {
		Intent intent = new Intent();
		intent.setAction(ACTION_SERVICE_STATE_CHANGED);
		intent.putExtra(EXTRA_DETAILS, details);
		// A local broadcast reaches only receivers inside this app's process.
		LocalBroadcastManager.getInstance(AresService.this).sendBroadcast(intent);
	}

	/**
	 * Default endpoint, where %s is replaced by the ico.
	 */
	private static final String ARES_URL = "https://ares.gov.cz/ekonomicke-subjekty-v-be/rest/ekonomicke-subjekty/%s";

}
