/*
 * Displays a single text taken from the fragment arguments. Args wraps the Bundle: it writes the
 * text under one key and reads it back, and onCreateView puts that text into the inflated
 * TextView.
 */
package cz.solmetro.sfa.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;

public final class TextStepFragment extends FragmentBase {
	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState
	) {
		// The cast requires the layout's root view to be a TextView.
		final TextView view = (TextView) inflater.inflate(R.layout.text_step_fragment, container, false);
		// The arguments must have been set, normally from new Args(text).asBundle(). Otherwise no
		// text is found.
		view.setText(new Args(getArguments()).text());

		return view;
	}

	public static final class Args implements BundleEx {
		private static final String EXTRA_TEXT = "cz.solmetro.sfa.ui.activity.TextStepFragment.Args.Text";
		private final Bundle args;

		public Args(final String text) {
			this(new Bundle());
			this.args.putString(EXTRA_TEXT, text);
		}

		Args(final Bundle args) {
			this.args = args;
		}

		public String text() {
			return this.args.getString(EXTRA_TEXT);
		}

		@Override
		public Bundle asBundle() {
			return this.args;
		}
	}
}
