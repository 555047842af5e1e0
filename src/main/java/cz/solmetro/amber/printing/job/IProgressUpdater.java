/*
 * A single callback through which code reports a textual progress message.
 */
package cz.solmetro.amber.printing.job;

import android.content.Context;

public interface IProgressUpdater
{
	public void updateProgress(Context context, String progressText);
}
