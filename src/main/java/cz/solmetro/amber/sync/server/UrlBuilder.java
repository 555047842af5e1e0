/*
 * Assembles a sync server request URL from values recorded by chained calls; each setter only
 * stores state and returns the same builder, and nothing is read or checked until build(). build()
 * starts from the stored server address and inserts the tenant's host prefix in multitenant
 * builds. An explicit base URL then replaces the result, and the address is made to end with the
 * SyncService segment. Path segments and query entries are then appended in an order fixed by
 * build() rather than by the order of the setter calls, and the text is parsed into a URL.
 */
package cz.solmetro.amber.sync.server;

import android.text.TextUtils;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.CoreConfig;
import cz.solmetro.amber.R;
import cz.solmetro.amber.android.hw.DeviceSystemIdentification;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.utils.StringBuilderEx;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Build server route in a chain-fashion.
 */
public class UrlBuilder {

	private final String _command;
	private boolean _includeClientPlatform;
	private boolean _includeClientAppModule;
	private boolean _includeVersion;
	private boolean _includeClientAppEdition;
	private boolean _includeClientDeviceName;
	private boolean _includeUserName;
	/**
	 * Emitted as a path segment, while _withSessionId goes into the query as SessionId=.
	 */
	private UUID _sessionId;
	private UUID _withSessionId;
	private Character _syncMode;
	private String _explicitUserName;
	private String _baseUrl;
	/**
	 * Created on the first addParameter1 call and kept in insertion order; each entry becomes its
	 * own path segment right after the command.
	 */
	private List<String> _parameters1;
	private String _parameter2;
	private String _index;
	private String _textIfNoSessionId;
	private Long _lastSyncRowVersion;
	/**
	 * Boxed so that null means no page segment; a page of 0 is still appended.
	 */
	private Integer _page;
	private boolean _withCompleteSyncRowInfo;
	private final ITenant _tenant;

	/**
	 * Both arguments are required because the command is the first path segment and build() reads
	 * the tenant in multitenant builds; a null for either throws IllegalArgumentException here.
	 */
	public UrlBuilder(String command, ITenant tenant) {
		if (command == null) throw new IllegalArgumentException("command parameter cannot be null");
		if (tenant == null) throw new IllegalArgumentException("tenant parameter cannot be null");

		_command = command;
		_tenant = tenant;
	}

	public UrlBuilder includeSessionId(UUID sessionId) {
		_sessionId = sessionId;
		return this;
	}

	/**
	 * Clears any UUID set by the other overload, so this text fills the session slot instead; an
	 * empty or null text emits no segment at all. Whichever overload is called last wins.
	 */
	public UrlBuilder includeSessionId(String textIfNoSession) {
		_sessionId = null;
		_textIfNoSessionId = textIfNoSession;
		return this;
	}

	public UrlBuilder withSessionId(UUID sessionId) {
		_withSessionId = sessionId;
		return this;
	}

	public UrlBuilder includeUserName(String userName) {
		_includeUserName = true;
		_explicitUserName = userName;
		return this;
	}

	/**
	 * Replaces the server address entirely, including any tenant host inserted by build(); the
	 * multitenant check still runs first and can still throw.
	 */
	public UrlBuilder baseUrl(String baseUrl) {
		_baseUrl = baseUrl;
		return this;
	}

	public UrlBuilder includeClientPlatform() {
		_includeClientPlatform = true;
		return this;
	}

	public UrlBuilder includeClientAppModule() {
		_includeClientAppModule = true;
		return this;
	}

	public UrlBuilder includeVersion() {
		_includeVersion = true;
		return this;
	}

	public UrlBuilder setSyncMode(char syncMode) {
		_syncMode = syncMode;
		return this;
	}

	public UrlBuilder includeClientDeviceName() {
		_includeClientDeviceName = true;
		return this;
	}

	public UrlBuilder includeClientAppEdition() {
		_includeClientAppEdition = true;
		return this;
	}

	public UrlBuilder addParameter1(String parameter1) {
		if (_parameters1 == null) _parameters1 = new ArrayList<String>();
		_parameters1.add(parameter1);
		return this;
	}

	public UrlBuilder setParameter2(String parameter2) {
		_parameter2 = parameter2;
		return this;
	}

	public UrlBuilder setLastSyncRowVersion(Long lastSyncRowVersion) {
		_lastSyncRowVersion = lastSyncRowVersion;
		return this;
	}

	public UrlBuilder setPage(int page) {
		_page = page;
		return this;
	}

	public UrlBuilder setIndex(String index) {
		_index = index;
		return this;
	}

	public UrlBuilder withCompleteSyncRowInfo() {
		_withCompleteSyncRowInfo = true;
		return this;
	}

	public URL build() throws Exception {
		String serverUrl = SfaPreferences.getServer();

		if(Application.getInstance().getResources().getBoolean(R.bool.is_multitenant)) {
			String tenantHost = _tenant.getUrlIdentifier().trim().toLowerCase(Locale.ENGLISH) + ".";

			if (serverUrl.contains("master.")) {
				serverUrl = serverUrl.replace("master.", tenantHost);
			} else if (serverUrl.startsWith("http://")) {
				serverUrl = serverUrl.replace("http://", "http://" + tenantHost);
			} else {
				throw new Exception("getFullUrl - tenant not available or url without master");
			}
		}

		if (_baseUrl != null) serverUrl = _baseUrl;

		final String suffix = "SyncService";
		// The check ignores case, so an address already ending in '/SyncService' or
		// '/syncservice/' is kept as it is; otherwise one slash is ensured and 'SyncService' is
		// appended, so '.../api' and '.../api/' both become '.../api/SyncService'.
		if (!serverUrl.toLowerCase().endsWith("/" + suffix.toLowerCase())
			&& !serverUrl.toLowerCase().endsWith("/" + suffix.toLowerCase() + "/")) {
			serverUrl += serverUrl.endsWith("/") ? "" : "/";
			serverUrl += "SyncService";
		}

		StringBuilderEx sb = new StringBuilderEx(serverUrl);
		// Path segments follow with '/' in this order: command, each parameter1, session id or
		// fallback text, user name, parameter2, last sync row version, page.
		sb.setSeparator("/");
		sb.append(_command);

		if (_parameters1 != null) {
			for (String parameter1 : _parameters1) {
				sb.append(parameter1);
			}
		}

		if (_sessionId != null) {
			sb.append(_sessionId.toString());
		} else if (!TextUtils.isEmpty(_textIfNoSessionId)) {
			sb.append(_textIfNoSessionId);
		}

		if (_includeUserName) {
			sb.append(_explicitUserName.replace('\\', '-'));
		}

		if (_parameter2 != null) {
			sb.append(_parameter2);
		}

		if (_lastSyncRowVersion != null) {
			sb.append(String.valueOf(_lastSyncRowVersion));
		}

		if (_page != null) {
			sb.append(_page.intValue());
		}

		// The separator switches to '?' so that the first query entry opens the query string, and
		// each entry then sets '&' for the ones after it; with only Version and SyncMode 'F' set,
		// the tail reads ?Version=...&SyncMode=F.
		sb.setSeparator("?");

		if (_index != null) {
			sb.append("index=" + _index);
			sb.setSeparator("&");
		}

		if (_includeClientPlatform) {
			sb.append("ClientPlatform=A");
			sb.setSeparator("&");
		}

		if (_includeClientAppModule) {
			sb.append("ClientAppModule=" + CoreConfig.syncClientAppModule);
			sb.setSeparator("&");
		}

		if (_includeVersion) {
			sb.append("Version=" + SfaPreferences.getAppVersionName());
			sb.setSeparator("&");
		}

		if (_syncMode != null) {
			sb.append("SyncMode=" + _syncMode);
			sb.setSeparator("&");
		}

		if(_includeClientDeviceName) {
			sb.append("ClientDeviceName=" + new DeviceSystemIdentification(Application::getInstance).asString());
			sb.setSeparator("&");
		}

		if(_includeClientAppEdition) {
			// Read from the same is_multitenant resource flag that controls the tenant host
			// substitution above.
			final String edition = Application.getInstance().getResources().getBoolean(R.bool.is_multitenant) ? "MultiTenant" : "SingleTenant";
			sb.append("ClientAppEdition=" + edition);
			sb.setSeparator("&");
		}

		if (_withCompleteSyncRowInfo) {
			sb.append("WithCompleteSyncRowInfo=1");
			sb.setSeparator("&");
		}

		if (_withSessionId != null) {
			sb.append("SessionId=" + _withSessionId);
			sb.setSeparator("&");
		}

		return new URL(sb.toString());
	}
}
