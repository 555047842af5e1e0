/*
 * Successful lookup outcome. Processing it wraps the subject in an AresSubjectDialog and passes
 * that dialog, together with this result, to the listener.
 */
package cz.solmetro.sfa.ares;

public class AresServiceSuccessResult implements AresServiceResult {

	private static final long serialVersionUID = 8744526192800900212L;

	private AresSubject _subject;

	public AresServiceSuccessResult(AresSubject subject) {
		_subject = subject;
	}

	@Override
	public void processResult(AresResultListener listener) {
		listener.showDialog(this, AresSubjectDialog.newInstance(_subject));
	}
}
