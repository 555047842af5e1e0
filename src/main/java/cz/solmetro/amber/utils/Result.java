/*
 * Describes the outcome of an operation as a ResultType plus a description, additional info and an
 * optional exception. A Result can be made directly, through Builder, or by merging several
 * results. A merge keeps the most severe type and keeps only the descriptions of results that
 * share that type. ResultType ties each outcome to a success flag, a finished flag, a color
 * resource and a severity rank, and the merge uses that rank.
 */
package cz.solmetro.amber.utils;

import android.content.Context;

import cz.solmetro.amber.R;

public class Result
{
    public enum ResultType
    {
        SUCCESS(true, true, R.color.result_type_success, 1),
        WARNING(true, true, R.color.result_type_warning, 2),
        ERROR(false, true, R.color.result_type_error, 3),
        /**
         * PROGRESS has the lowest severity, 0. It is the only type that is successful but not
         * finished, and a merge never selects it.
         */
        PROGRESS(true, false, R.color.result_type_progress, 0);

        private final boolean _success;
        private final boolean _finishState;
        private final int _colorResId;
        private final int _severity;

        ResultType(boolean success, boolean finishState, int colorResId, int severity)
        {
            _success = success;
            _finishState = finishState;
            _colorResId = colorResId;
            _severity = severity;
        }

        public boolean isSuccess()
        {
            return _success;
        }

        public boolean isFinishState()
        {
            return _finishState;
        }

        public int getColorResId()
        {
            return _colorResId;
        }

        public int getSeverity()
        {
            return _severity;
        }
    }
    
    private ResultType _type;
    private String _description;
    private String _additionalInfo;
    private Exception _exception;

    public Result()
    {
        this(ResultType.SUCCESS);
    }
    
    public Result(final ResultType type)
    {
        // Missing description and info become empty strings, not null.
        this(type, "", "", null);
    }
    
    public Result(final ResultType type, final String description)
    {
        this(type, description, "", null);
    }
    
    public Result(final Exception exception)
    {
        this(ResultType.ERROR, "", "", exception);
    }
    
    public Result(final ResultType type, final String description, final String additionalInfo, final Exception exception)
    {
        _type = type;
        _description = description;
        _additionalInfo = additionalInfo;
        _exception = exception;
    }

    /**
     * The merge starts from SUCCESS, so a merge of no results, or only null or PROGRESS results,
     * is SUCCESS. For SUCCESS "a", WARNING "b", ERROR "c" and ERROR "d" the type is ERROR, and
     * only "c" and "d" are appended, with "; " as separator.
     */
    public Result(final Result... results)
    {
        ResultType type = ResultType.SUCCESS;
        for (Result r : results)
        {
            // The comparison is strict and every type has its own severity, so the chosen type is
            // the maximum regardless of input order.
            if (r != null && r.getType().getSeverity() > type.getSeverity())
            {
                type = r.getType();
            }
        }
        
        StringBuilderEx sb = new StringBuilderEx();
        sb.setSeparator("; ");
        
        for (Result r : results)
        {
            // Skips nulls and every result whose type differs from the chosen one, so less severe
            // descriptions are dropped.
            if (r == null || r.getType() != type)
            {
                continue;
            }
            sb.append(r.getDescription());
        }
        
        _type = type;
        _description = sb.toString();
        _additionalInfo = "";
        _exception = null;
    }

    public ResultType getType()
    {
        return _type;
    }

    public boolean isSuccess()
    {
        return _type.isSuccess();
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(final String description)
    {
        _description = description;
    }
    
    /**
     * Concat new description with previous
     * @param description
     */
    public void appendDescription(final String description)
    {
        // "; " is inserted only when both the current and the new description are non-empty by
        // TextUtils.isEmpty. So "a" plus "b" gives "a; b", and "" plus "b" gives "b".
        if (!TextUtils.isEmpty(_description) && !TextUtils.isEmpty(description))
        {
            _description += "; ";
        }
        _description += description;
    }

    public String getAdditionalInfo()
    {
        return _additionalInfo;
    }

    public void setAdditionalInfo(final String additionalInfo)
    {
        _additionalInfo = additionalInfo;
    }

    public Exception getException()
    {
        return _exception;
    }
    
    // === Builder ===
    
    public static class Builder
    {
        private ResultType _type;
        private String _description;
        private String _additionalInfo;
        private Exception _exception;
        /**
         * Needed by the setters that take resource ids; those setters require the constructor that
         * takes a Context.
         */
        private Context _context;

        public Builder()
        {
        }

        public Builder(final Context context)
        {
            _context = context;
        }

        public Builder setResultType(final ResultType type)
        {
            _type = type;
            return this;
        }
        
        public Builder setDescription(final String description)
        {
            _description = description;
            return this;
        }

        public Builder setDescription(final int descriptionResId)
        {
            _description = _context.getString(descriptionResId);
            return this;
        }

        public Builder setDescription(final int descriptionResId, final Object... args)
        {
            // Resolves the string resource and formats it with args.
            _description = _context.getString(descriptionResId, args);
            return this;
        }

        public Builder setAdditionalInfo(final String info)
        {
            _additionalInfo = info;
            return this;
        }

        public Builder setAdditionalInfo(final int additionalInfoResId)
        {
            _additionalInfo = _context.getString(additionalInfoResId);
            return this;
        }

        public Builder setAdditionalInfo(final int additionalInfoResId, final Object... args)
        {
            _additionalInfo = _context.getString(additionalInfoResId, args);
            return this;
        }

        /** Sets exception as result detail and sets type to error */
        public Builder setException(final Exception exception)
        {
            _exception = exception;
            // Sets ERROR only when no type was chosen yet. setResultType called later still
            // replaces it, and a type set earlier is kept.
            if(_type == null)
            {
                _type = ResultType.ERROR;
            }
            return this;
        }
        
        public Result build()
        {
            // No type means SUCCESS. Unlike the Result constructors, a description or info that
            // was never set stays null here.
            return new Result(_type == null ? ResultType.SUCCESS : _type, _description, _additionalInfo, _exception);
        }
    }

}
