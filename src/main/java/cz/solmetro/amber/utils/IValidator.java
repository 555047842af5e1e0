package cz.solmetro.amber.utils;

/**
 * Checks the value shown in a control.
 *
 * @param <VIEW> the control, e.g. EditText
 */
public interface IValidator<VIEW> {

    /**
     * @param control the control; may be null, which passes
     * @param caption the property caption for the message; may be null
     * @return null when the value is valid, otherwise an ERROR or WARNING result
     */
    Result validate(VIEW control, String caption);
}
