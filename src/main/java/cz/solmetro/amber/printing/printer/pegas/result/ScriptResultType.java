/*
 * Overall script status codes that close a printer reply, each paired with a string resource
 * describing it.
 */
package cz.solmetro.amber.printing.printer.pegas.result;

import cz.solmetro.amber.printing.R;

public enum ScriptResultType
{
    SUCCESS("00", R.string.script_result_success),
    SCRIPT_ERROR("99", R.string.script_result_error);

    private final String _code;
    private final int _descriptionResId;

    private ScriptResultType(final String code, final int descriptionResId)
    {
        _code = code;
        _descriptionResId = descriptionResId;
    }

    public String getCode()
    {
        return _code;
    }

    public int getDescripsionResId()
    {
        return _descriptionResId;
    }

    public static ScriptResultType get(final String text)
    {
        for (final ScriptResultType resultType : ScriptResultType.values())
        {
            // Example: a reply ending "99/" yields SCRIPT_ERROR. Values are tried in declaration
            // order, and null means neither code matched.
            if (text.endsWith(resultType.getCode() + "/")) return resultType;
        }
        return null;
    }

}
