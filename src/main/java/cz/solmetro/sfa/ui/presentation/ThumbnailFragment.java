/*
 * Shows one presentation step as a thumbnail image with its file name as the title. Tapping the
 * image starts the intent that PresentationUtils builds for the step and its unique name, and
 * shows a toast when no app can handle it. The step is given through setStep and kept across
 * recreation as a Parcelable in the saved state.
 */
package cz.solmetro.sfa.ui.presentation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.utils.PresentationUtils;

public class ThumbnailFragment extends FragmentBase
{
	private PresentationActivity.PresentationStep step;

	/**
	 * Bundle key for the parcelled step, qualified with the class name.
	 */
	private static final String stepBundle = "cz.solmetro.sfa.ui.presentation.ThumbnailFragment.step";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Saved state is used only when setStep was not called on this instance.
		if (step == null)
		{
			if (savedInstanceState != null && savedInstanceState.containsKey(stepBundle))
			{
				step = savedInstanceState.getParcelable(stepBundle);
			}
		}

		View view = inflater.inflate(R.layout.thumbnail_fragment,container,false);

		ImageView image = (ImageView)view.findViewById(R.id.imgPicture);

		image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				try
				{
					Intent intent = PresentationUtils.getIntentByType(step,step.uniqueName);
					startActivity(intent);
				} catch (ActivityNotFoundException e)
				{
					// Raised by startActivity when no installed app handles the intent.
					ScreenUtils.showToast(getActivity(), R.string.application_not_found_error_message);
				}
			}
		});

		TextView label = (TextView)view.findViewById(R.id.lblTitle);
		// By this point the step must have come from setStep or from saved state.
		label.setText(step.fileName);

		// The thumbnail is chosen from the step's item type and unique name.
		PresentationUtils.setThumbnailImageByType(image,step.getPresentationItemType(),step.uniqueName);

		return view;
	}

	public void setStep(PresentationActivity.PresentationStep step)
	{
		this.step = step;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (step!=null)
		{
			outState.putParcelable(stepBundle,step);
		}
	}
}
