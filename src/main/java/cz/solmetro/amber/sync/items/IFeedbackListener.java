/*
 * Callback that receives sync progress as Message objects, each carrying a type and a text.
 */
package cz.solmetro.amber.sync.items;

public interface IFeedbackListener
{
	public void onProgress(final Message message);
}
