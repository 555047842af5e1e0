/*
 * Holds per-session state: a random id fixed at construction, a row version starting at 0, and an
 * accumulated Result. setFailed and setWarning never replace the result; each wraps the previous
 * one together with the new entry, so all messages of a session are kept.
 */
package cz.solmetro.amber.sync;

import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.Result.ResultType;

import java.util.UUID;

import static cz.solmetro.amber.utils.Result.ResultType.ERROR;
import static cz.solmetro.amber.utils.Result.ResultType.WARNING;

public class SyncSession {

    private final UUID _sessionId = UUID.randomUUID();
    private long _rowVersion = 0;
    private Result _result = new Result();

    public UUID getSessionId() {
        return _sessionId;
    }

    public long getRowVersion() {
        return _rowVersion;
    }

    public void setRowVersion(long rowVersion) {
        _rowVersion = rowVersion;
    }

    public Result getResult() {
        return _result;
    }

    public boolean isSuccess() {
        return getResult().isSuccess();
    }

    public void setFailed(String errorMessage) {
        setResult(ERROR, errorMessage);
    }

    public void setWarning(String warningMessage) {
        setResult(WARNING, warningMessage);
    }

    private void setResult(ResultType resultType, String message) {
        // Each call nests the earlier result, so after one warning and one failure the result
        // combines both entries.
        _result = new Result(_result, new Result(resultType, message));
    }
}
