/*
 * Single callback fired when printing ends, with no result passed.
 */
package cz.solmetro.amber.printing.ui;

public interface IPrintingListener
{
    public void onPrintFinished( );
}
