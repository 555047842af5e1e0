/*
 * Hosts the receipt filter form as a child fragment inside a dialog without a title, and supplies
 * the form with the current filter taken from the target fragment. onCreateView calls findViews,
 * which places a new ReceiptFilterFragment in pnlContainer. onActivityCreated then wires the two
 * buttons, and onResume sizes the window. Apply makes the child update the filter before the
 * dialog closes, and Cancel only closes it. The target passed to newInstance must be a
 * CustomerReceiptFragment, because getReceiptFilter casts it to that type.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.filters.ReceiptFilter;
import cz.solmetro.sfa.ui.invoices.ReceiptFilterFragment;

/**
 * Customer receipt filter dialog.
 */
public class ReceiptFilterDialog extends DialogFragmentBase implements View.OnClickListener, ReceiptFilterFragment.IReceiptFilterProvider {

    private Button btnApply;
    private Button btnCancel;

    /**
     * No arguments are stored: the target fragment is the only state passed in, and it is the
     * source of the filter.
     */
    public static ReceiptFilterDialog newInstance(Fragment targetFragment) {
        // Instantiate a new fragment.
        final ReceiptFilterDialog fragment = new ReceiptFilterDialog();

        fragment.setTargetFragment(targetFragment, 0);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load the content view.
        View rootView = inflater.inflate(R.layout.receipt_filter_dialog, container, false);

        // Find views.
        findViews(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup widgets.
        btnApply.setOnClickListener(this);
        // Wiring the buttons here works because onCreateView has already run findViews and
        // assigned both fields.
        btnCancel.setOnClickListener(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The no-title feature must be requested before the dialog's content is set, which is why
        // it is done right after super creates the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the filter inputs are
        // not hidden behind it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Width is the smaller of 95% of the screen and 500dp. On a 1080px screen at density
        // 2.625, 95% is 1026px and 500dp is about 1312px, so 1026px is used; height wraps the
        // content.
        int keyboardMaxWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int keyboardPreferredWidth = ScreenUtils.dpToPixels(getContext(), 500);

        getDialog().getWindow().setLayout(Math.min(keyboardMaxWidth, keyboardPreferredWidth),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id; any view other than Apply skips the update but still falls
        // through to dismiss.
        if (v.getId() == btnApply.getId()) {
            ReceiptFilterFragment fragment =
                    (ReceiptFilterFragment) getChildFragmentManager().findFragmentById(R.id.pnlContainer);
            // The child is looked up by its container id, where findViews placed it.
            fragment.updateFilter();
        }

        getDialog().dismiss();
    }

    /**
     * Finds all views and prepares the filter fragment.
     * @param root Root view tree.
     */
    private void findViews(View root) {
        btnApply = root.findViewById(R.id.btnApply);
        btnCancel = root.findViewById(R.id.btnCancel);

        // Setup the receipt filter fragment.
        ReceiptFilterFragment fragment = ReceiptFilterFragment.newInstance();
        // Replace the fragment in fragment manager.
        getChildFragmentManager().beginTransaction().replace(R.id.pnlContainer, fragment).commit();
    }

    @Override
    public ReceiptFilter getReceiptFilter() {
        // The cast requires the target to be a CustomerReceiptFragment, and the filter object
        // comes from it.
        return ((CustomerReceiptFragment) getTargetFragment()).getReceiptFilter();
    }
}
