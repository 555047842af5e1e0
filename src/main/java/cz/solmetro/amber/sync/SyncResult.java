/*
 * Immutable summary of one tenant's sync outcome, turned into a JSON-ready object with one-letter
 * codes for its state and for the run's conclusion.
 */
package cz.solmetro.amber.sync;

import cz.solmetro.amber.entities.IJsonProvider;
import cz.solmetro.amber.utils.Result;

public class SyncResult implements IJsonProvider
{
    private final State      _state;
    private final Conclusion _conclusion;
    private final String     _description;

    public SyncResult(Result result, SyncResult.Conclusion conclusion)
    {
        super();

        // Only SUCCESS, WARNING and ERROR are mapped; any other result type makes the constructor
        // throw IllegalArgumentException.
        this._state = SyncResult.convertToState(result.getType());
        this._conclusion = conclusion;
        this._description = result.getDescription();
    }

    @Override
    public Json getJsonData()
    {
        Json json = new Json();
        // success is true only for SUCCESS; for example, a WARNING result with conclusion OK gives
        // success false, state 'W' and conclusion 'O'.
        json.success = this._state == State.SUCCESS;
        json.state = this._state.getIdentifier();
        json.conclusion = this._conclusion.getIdentifier();
        json.description = this._description;

        return json;
    }

    private static State convertToState(Result.ResultType resultType)
    {
        switch (resultType)
        {
            case SUCCESS:
                return State.SUCCESS;
            case WARNING:
                return State.WARNING;
            case ERROR:
                return State.ERROR;
            default:
                throw new IllegalArgumentException();
        }
    }

    public static class Json {
        public boolean success;
        public char state;
        public char conclusion;
        public String  description;
    }

    public enum State {
        /**
         * These identifiers are the codes written into Json.state.
         */
        SUCCESS('I'),
        WARNING('W'),
        ERROR('E');

        private final char _identifier;

        State(char identifier)
        {
            _identifier = identifier;
        }

        public char getIdentifier()
        {
            return _identifier;
        }
    }

    public enum Conclusion
    {
        /**
         * These codes are written into Json.conclusion; ERROR uses the letter 'E' just as
         * State.ERROR does, so the field decides the meaning.
         */
        OK('O'),
        ABORTED('A'),
        UPDATE('U'),
        ERROR('E');

        private final char _identifier;

        Conclusion(char identifier)
        {
            _identifier = identifier;
        }

        public char getIdentifier()
        {
            return _identifier;
        }
    }
}
