package cz.solmetro.amber.printing.result;

/**
 * Marker interface for outputs returned by a printing job.
 */
public interface IResultOutput
{

}
