package cz.solmetro.amber.sync.items.steps;

import java.util.Locale;

/**
 * Tato trida slouzi pro oznacovani jednotlivach segmentu
 */
public class SegmentCounter {
	// pocet celkovych zaznamu ke zpracovani
	private long _total;
	// pocet uspesne zpracovanych zaznamu
	private long _processed;
	
	
	public SegmentCounter() { }
	public SegmentCounter(long total, long processed)
	{
		_total = total;
		_processed = processed;
	}



	public void setTotal(long total) {
		_total = total;
	}
	
	/**
	 * Counts accumulate; there is no upper bound against the total.
	 */
	public void addProcessed(long countEntity) {
		_processed += countEntity;
	}

	public String modifyMessage(final String srcMessage) {
		// The prefix appears only once both counts are positive, e.g. total 200 and processed 50
		// give "(50/200) name"; zero in either leaves the message unchanged.
		if (_total > 0 && _processed > 0)
			return String.format(Locale.getDefault(), "(%d/%d) %s", _processed, _total, srcMessage);
		else
			return srcMessage;
	}

	@SuppressWarnings("unused")
	public void reset() {
		_total = 0;
		_processed = 0;
	}

}
