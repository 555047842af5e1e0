package cz.solmetro.amber.ui.base;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.common.BundleEx;

/**
 * Pairs a fragment with its typed arguments; asFragment puts the arguments on the fragment.
 */
public final class FragmentWithArgs<FRAGMENT extends Fragment, ARGS extends BundleEx> {

    private final FRAGMENT fragment;
    private final ARGS args;

    public FragmentWithArgs(FRAGMENT fragment, ARGS args) {
        this.fragment = fragment;
        this.args = args;
    }

    public FRAGMENT asFragment() {
        // Sets the arguments on every call, replacing any the fragment already had, and returns
        // the same fragment instance.
        fragment.setArguments(args.asBundle());
        return fragment;
    }
}
