/*
 * Shows the SKU pairs of one promo-action instance as a list, lets the user check or uncheck them,
 * and opens a detail for a clicked SKU. The promo-action instance and the edit mode come from
 * parent objects that implement provider interfaces. The edit mode is read in onActivityCreated
 * before the loader starts, so the adapter built in onLoadFinished already has it. A click creates
 * the instance SKU record when needed, then shows the detail either as a child dialog on large
 * layouts or as a separate activity. The selected SKU is exposed through the provider interface
 * this fragment implements, and its id survives recreation through the saved-state bundle.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.PromoActionInstanceSku;
import cz.solmetro.sfa.entities.PromoActionSkuPair;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.listeners.IPromoActionInstanceProvider;
import cz.solmetro.sfa.ui.listeners.IPromoActionInstanceSkuProvider;

import java.sql.SQLException;
import java.util.UUID;

public class PromoActionInstanceSkuListFragment
        extends ListFragmentBase
        implements LoaderManager.LoaderCallbacks<EntityResult<CollectionBase<PromoActionSkuPair>>>,
            IPromoActionInstanceSkuProvider,
            PromoActionInstanceSkuListAdapter.OnItemClickListener {

    /**
     * Bundle key for the selected SKU's UUID string; the class-qualified name keeps it apart from
     * other keys in the same bundle.
     */
    private static final String SAVED_STATE_SELECTED_PROMO_ACTION_INSTANCE_SKU_ID =
            "cz.solmetro.sfa.ui.promoaction.PromoActionInstanceSkuListFragment.SelectedPromoActionInstanceSkuId";

    /**
     * Index of the first visible row, captured in showDetail; onLoadFinished restores it after
     * rebuilding the adapter, so the list does not jump to the top when data is redelivered. It is
     * 0 on a fresh fragment.
     */
    private int firstVisiblePosition;

    /**
     * Null until onActivityCreated reads it from the parent; onListItemClick and the adapter
     * depend on it.
     */
    private PromoActionInstanceEditMode _editMode;

    /**
     * SKU whose detail was last opened as a dialog; returned by getPromoActionInstanceSku and
     * persisted by id in onSaveInstanceState.
     */
    private PromoActionInstanceSku _selectedPromoActionInstanceSku;

    public static PromoActionInstanceSkuListFragment newInstance() {
        return new PromoActionInstanceSkuListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the selection only when a previous instance saved one; on a fresh start the
        // field stays null.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(SAVED_STATE_SELECTED_PROMO_ACTION_INSTANCE_SKU_ID)) {

            UUID id = UUID.fromString(savedInstanceState
                    .getString(SAVED_STATE_SELECTED_PROMO_ACTION_INSTANCE_SKU_ID));

            // Only the id is kept in the bundle, so the entity is loaded again through the DAO.
            _selectedPromoActionInstanceSku = getDao(PromoActionInstanceSku.class)
                    .load(id);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This must run before initLoader, because onLoadFinished passes _editMode into the
        // adapter.
        _editMode = getEditModeFromParent();

        // initLoader reuses an existing loader with id 0 after a configuration change instead of
        // creating a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        PromoActionInstanceSku promoActionInstanceSku = _selectedPromoActionInstanceSku;
        // Nothing is written when there is no selection, so the containsKey check in onCreate
        // fails and the field stays null.
        if (promoActionInstanceSku != null) {
            outState.putString(SAVED_STATE_SELECTED_PROMO_ACTION_INSTANCE_SKU_ID,
                    promoActionInstanceSku.getId().toString());
        }
    }

    @Override
    public Loader<EntityResult<CollectionBase<PromoActionSkuPair>>> onCreateLoader(int id, Bundle args) {
        // The loader captures the parent's current instance at creation time.
        return new PromoActionInstanceSkuListLoader(getActivity(), getPromoActionInstanceFromParent());
    }

    @Override
    public void onLoadFinished(
            Loader<EntityResult<CollectionBase<PromoActionSkuPair>>> loader,
            EntityResult<CollectionBase<PromoActionSkuPair>> result) {

        CollectionBase<PromoActionSkuPair> items = result.getEntity();

        // Each delivery builds a new adapter, so the click listener has to be attached again every
        // time.
        PromoActionInstanceSkuListAdapter adapter
                = new PromoActionInstanceSkuListAdapter(getActivity(), items, _editMode);

        this.setListAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // Example: if a detail was opened with row 12 at the top and 20 items come back,
        // setSelection(12) scrolls back there.
        if (firstVisiblePosition <= adapter.getCount()) {
            getListView().setSelection(firstVisiblePosition);
        }

        this.setEmptyText(result);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);

        // In a read-only edit mode a click does nothing beyond the base handling.
        if (_editMode.isEditable()) {
            PromoActionSkuPair promoActionSkuPair = getPromoActionSkuPair(position);
            // A pair that cannot be checked gets an information dialog titled with the assigned
            // entity's name instead of a detail.
            if (promoActionSkuPair.isCheckable()) {
                // Makes sure the pair has an instance SKU before showDetail reads it through
                // getPromoActionInstanceSku.
                promoActionSkuPair.createPromoActionInstanceSkuIfRequired(getPromoActionInstanceFromParent());

                showDetail(position);
            } else {
                InformationDialog
                        .newInstance(promoActionSkuPair.getPromoActionSku().getAssignedEntity().getName(),
                                getString(R.string.sku_cannot_be_check),
                                getString(android.R.string.ok))
                        .show(getFragmentManager(), "info");
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<EntityResult<CollectionBase<PromoActionSkuPair>>> loader) {
        // do nothing
    }

    /**
     * Provider method for code hosted under this fragment; it returns null when nothing has been
     * selected yet.
     */
    @Override
    public PromoActionInstanceSku getPromoActionInstanceSku() {
        return _selectedPromoActionInstanceSku;
    }

    @Override
    public void onStatusCheckChanged(PromoActionInstanceSkuListAdapter adapter, int position, boolean checked) {
        // Called by the adapter when a row's checkbox toggles. A checkable pair gets its instance
        // SKU created if needed and its check state set, and the returned unit of work is saved. A
        // SQLException is printed and not rethrown.
        PromoActionSkuPair promoActionSkuPair = adapter.getItem(position);

        if (promoActionSkuPair.isCheckable()) {
            UnitOfWork unitOfWork = promoActionSkuPair.createPromoActionInstanceSkuIfRequired(getPromoActionInstanceFromParent())
                    .checkPromoActionSku(checked);
            try {
                unitOfWork.save();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            InformationDialog
                    .newInstance(promoActionSkuPair.getPromoActionSku().getAssignedEntity().getName(),
                            getString(R.string.sku_cannot_be_check),
                            getString(android.R.string.ok))
                    .show(getFragmentManager(), "info");
        }

        // The host detail activity refreshes its detail pane after every toggle, including toggles
        // on pairs that could not be checked.
        if (getActivity() instanceof PromoActionInstanceDetailActivity) {
            ((PromoActionInstanceDetailActivity) getActivity())
                    .updateDetailFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Also refreshes when the fragment comes back to the foreground, for example after
        // returning from the SKU detail activity.
        if (getActivity() instanceof PromoActionInstanceDetailActivity) {
            ((PromoActionInstanceDetailActivity) getActivity())
                    .updateDetailFragment();
        }
    }

    /**
     * The instance is looked up on each call rather than cached, so it reflects what the parent
     * currently holds.
     */
    private PromoActionInstance getPromoActionInstanceFromParent() {
        return getParent(IPromoActionInstanceProvider.class, true)
                .getPromoActionInstance();
    }

    private PromoActionInstanceEditMode getEditModeFromParent() {
        return getParent(IPromoActionInstanceEditModeProvider.class, true)
                .getPromoActionInstanceEditMode();
    }

    /**
     * Saves the scroll position before leaving the list. On large layouts the detail opens as a
     * child dialog and the selection is stored in this fragment; otherwise an activity receives
     * the SKU id as an extra.
     */
    private void showDetail(int position) {
        PromoActionInstanceSku promoActionInstanceSku = getPromoActionSkuPair(position).getPromoActionInstanceSku();
        firstVisiblePosition = getListView().getFirstVisiblePosition();
        if (getResources().getBoolean(R.bool.large_layout)) {
            _selectedPromoActionInstanceSku = getPromoActionSkuPair(position)
                    .getPromoActionInstanceSku();
            showDetailAsDialog(promoActionInstanceSku);
        } else {
            showDetailAsActivity(promoActionInstanceSku);
        }
    }

    /**
     * The dialog is created without arguments, so the selected SKU is reachable only through this
     * field and getPromoActionInstanceSku.
     */
    private void showDetailAsDialog(PromoActionInstanceSku promoActionInstanceSku) {
        _selectedPromoActionInstanceSku = promoActionInstanceSku;

        PromoActionInstanceSkuDetailDialog fragment = PromoActionInstanceSkuDetailDialog.newInstance();
        fragment.show(getChildFragmentManager(), "PromoActionInstanceSkuDetail");
    }

    private void showDetailAsActivity(PromoActionInstanceSku promoActionInstanceSku) {
        Intent intent = new Intent(getActivity(), PromoActionInstanceSkuDetailActivity.class);
        // This extra key must match the key the detail activity reads; the id is passed as a
        // string.
        intent.putExtra("cz.solmetro.sfa.ui.promoaction.PromoActionInstanceSkuDetailActivity.PromoActionInstanceSkuId",
                promoActionInstanceSku.getId().toString());
        startActivity(intent);
    }

    /**
     * The position indexes the collection held by the adapter currently installed.
     */
    private PromoActionSkuPair getPromoActionSkuPair(int i) {
        return getPromoActionInstanceSkuListAdapter().getItem(i);
    }

    private PromoActionInstanceSkuListAdapter getPromoActionInstanceSkuListAdapter() {
        // The cast holds because onLoadFinished installs only this adapter type; before the first
        // load there is no adapter.
        return (PromoActionInstanceSkuListAdapter) getListAdapter();
    }
}
