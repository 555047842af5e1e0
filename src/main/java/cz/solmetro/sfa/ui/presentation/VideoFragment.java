/*
 * Plays a presentation step's video in a VideoView with media controls, starting playback as soon
 * as the view is created. Only the step's unique name is needed: it is kept as filename, turned
 * into a URI through BlobArticle and saved under "filename". If any exception occurs while the
 * view is built, it is logged and a text view with a generic error message is returned in place of
 * the video.
 */
package cz.solmetro.sfa.ui.presentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;

public class VideoFragment extends FragmentBase
{
	private PresentationActivity.PresentationStep step;
	private String filename;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// A step set through setStep takes precedence; otherwise the file name comes from saved
		// state.
		if (step != null) {
			try {
				filename = step.uniqueName;
			} catch (final Exception e) {
				throw new RuntimeException(e);
			}
		} else if (savedInstanceState != null && savedInstanceState.containsKey("filename")) {
			filename = savedInstanceState.getString("filename");
		}

		try {
			final VideoView view = (VideoView)inflater.inflate(R.layout.video_fragment,container,false);
			// The context is passed to BlobArticle as a method reference to requireContext.
			view.setVideoURI(new BlobArticle(this::requireContext, filename).uri());

			MediaController mc = new MediaController(getActivity());
			mc.setAnchorView(view);
			view.setMediaController(mc);

			// Playback starts immediately, without waiting for the user to press play.
			view.start();

			return view;
		} catch (final Exception e) {
			LogMessage.logException(e);
			final TextView tv = new TextView(getContext());
			tv.setText(R.string.unknown_error);
			return tv;
		}
	}

	public void setStep(PresentationActivity.PresentationStep step)
	{
		// The file name is copied here as well, so it is available to save even if the view is
		// never created.
		this.step = step;
		try {
			this.filename = step.uniqueName;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Saved unconditionally, so the value may be null when neither setStep nor saved state
		// supplied one.
		outState.putString("filename", filename);
	}
}
