/*
 * Process-wide static printing settings that any code may change: a millisecond value, 500 by
 * default, and a preview display mode, NEVER by default.
 */
package cz.solmetro.amber.printing.job;

import cz.solmetro.amber.printing.R;

public class Settings
{
	public static enum PREVIEW_DISPLAY
	{
		/**
		 * Each mode carries a string resource id used as its progress text.
		 */
		NEVER(R.string.initialization),
		BY_JOB(R.string.preview_generating);
		
		private final int _progressTextResId;
		
		PREVIEW_DISPLAY(int progressTextResId)
		{
			_progressTextResId = progressTextResId;
		}
		
		public int getProgressTextResId()
		{
			return _progressTextResId;
		}
	}
	
	public static int autoFinishPrintingActivityOnSuccessMs = 500;
	public static PREVIEW_DISPLAY showPrintPreview = PREVIEW_DISPLAY.NEVER;
}
