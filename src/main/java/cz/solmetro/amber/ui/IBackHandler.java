package cz.solmetro.amber.ui;

/**
 * A screen part that wants the back key first.
 */
public interface IBackHandler {
    /**
     * @return true when the back press was consumed, false to let the host handle it
     */
    boolean onBackPressed();
}
