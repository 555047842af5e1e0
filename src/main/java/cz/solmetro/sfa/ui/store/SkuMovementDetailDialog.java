/*
 * Shows one SKU movement's items in a dialog. newInstance puts the movement id in the arguments.
 * On first creation, onViewCreated places the items fragment for tab "1" of
 * SkuMovementDetailFragmentProvider into the detail container and passes it the same id. The
 * dialog also serves as ISkuMovementProvider and loads the movement by that id on request.
 */
package cz.solmetro.sfa.ui.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.SkuMovement;

import java.util.UUID;

/**
 * Dialog with the items of one SKU movement (SkuMovementItemsFragment), shown on large layouts in
 * place of the detail activity.
 */
public class SkuMovementDetailDialog extends DialogFragmentBase implements ISkuMovementProvider {

    public static final String EXTRA_SKU_MOVEMENT_ID = "cz.solmetro.sfa.ui.store.SkuMovementDetailDialog.SkuMovementId";

    public static SkuMovementDetailDialog newInstance(UUID skuMovementId) {
        Bundle args = new Bundle();
        // The id travels as a Serializable inside the fragment's arguments, so it is there again
        // after the dialog is recreated.
        args.putSerializable(EXTRA_SKU_MOVEMENT_ID, skuMovementId);

        SkuMovementDetailDialog dialog = new SkuMovementDetailDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows no title bar and uses the transparent theme for the window.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.strange_filter_dialog, container, false);
        // A movement has a single tab, so no tab bar is shown.
        view.findViewById(R.id.detail_controls).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getDialog() != null) {
            // A touch outside the dialog closes it.
            getDialog().setCanceledOnTouchOutside(true);
        }

        // After recreation the child fragment manager restores the items fragment.
        if (savedInstanceState == null) {
            Fragment items = new SkuMovementDetailFragmentProvider().getDetailFragment(this, "1");
            Bundle args = new Bundle();
            // The movement id is copied from the dialog's own arguments under the item-id key used
            // by detail fragments.
            args.putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", getArguments().getSerializable(EXTRA_SKU_MOVEMENT_ID));
            items.setArguments(args);

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.detail_container, items)
                    .commit();
        }
    }

    @Override
    public SkuMovement getSkuMovement() {
        // Reads through the DAO at every call rather than keeping the movement in a field.
        return getDao(SkuMovement.class).load((UUID) getArguments().getSerializable(EXTRA_SKU_MOVEMENT_ID));
    }
}
