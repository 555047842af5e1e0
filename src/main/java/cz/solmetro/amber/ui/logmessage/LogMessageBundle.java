/*
 * Carries a single log message id inside a fragment argument Bundle: the New builder writes the
 * UUID as a Serializable under one fixed key, and the outer class reads it back from that key.
 */
package cz.solmetro.amber.ui.logmessage;

import android.os.Bundle;

import java.util.UUID;

public class LogMessageBundle {

    private static final String EXTRA_LOG_MESSAGE_ID = "cz.solmetro.amber.ui.logmessage.LogMessageBundle.LogMessageId";

    private final Bundle _args;

    public LogMessageBundle(Bundle args) {
        _args = args;
    }

    public UUID logMessageId() {
        // Bundle.getSerializable returns null when the key is absent, so a bundle not built by New
        // yields a null id.
        return (UUID)_args.getSerializable(EXTRA_LOG_MESSAGE_ID);
    }

    public static class New {

        private final UUID _logMessageId;

        public New(UUID LogMessageId) {
            _logMessageId = LogMessageId;
        }

        public Bundle bundle() {
            Bundle args = new Bundle();

            args.putSerializable(EXTRA_LOG_MESSAGE_ID, _logMessageId);

            return args;
        }
    }

}
