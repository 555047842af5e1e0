/*
 * Runs the receipts section as a master screen built from child fragments: a receipt list, plus an
 * overview, filter or detail view. When the layout has a workspace panel, those views fill it
 * beside the list; without one, overview and filter take the list's place and the detail opens as
 * a separate activity. One ReceiptCustomFilter is held here, pushed to the list, overview and
 * filter children whenever it changes, and kept across recreation through the saved-state bundle.
 * The options menu shows the overview or filter, clears the filter, switches to financial
 * statements, starts two print flows that ask for confirmation first, and starts cash income
 * creation. Cash income creation is driven by a ReceiptCashIncomeCreator, which calls back here
 * for a context, an amount or an error and is saved and reattached like the filter.
 */
package cz.solmetro.sfa.ui.vanselling.receipt;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.ui.IBackHandler;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.DataProvider;
import cz.solmetro.sfa.data.ReceiptListItem;
import cz.solmetro.sfa.entities.IReceiptCashIncomeCreatorListener;
import cz.solmetro.sfa.entities.ReceiptCashIncomeCreator;
import cz.solmetro.sfa.filters.ReceiptCustomFilter;
import cz.solmetro.sfa.printing.vanselling.DepositWithdrawalCopyPrintingJob;
import cz.solmetro.sfa.printing.vanselling.ReceiptsCopyPrintingJob;
import cz.solmetro.sfa.ui.DetailFragmentProvider;
import cz.solmetro.sfa.ui.IMasterFragment;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.MasterActivity;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;
import cz.solmetro.sfa.ui.dialogs.NumberDecimalPickerFragment;
import cz.solmetro.sfa.ui.vanselling.financialstatement.FinancialStatementSectionActivity;
import cz.solmetro.sfa.ui.vanselling.financialstatement.FinancialStatementSectionFragment;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class ReceiptSectionFragment extends FragmentBase implements IMasterFragment, IReceiptCustomFilterProvider,
		IReceiptCustomFilterListener, IReceiptListListener, IBackHandler, IReceiptCashIncomeCreatorListener,
		NumberDecimalPickerFragment.Listener, ConfirmationDialogFragment.Listener
{
	/**
	 * Section identifier; getMenuId returns it as a string.
	 */
	public static final int MENU_ID = 16;
	/**
	 * Bundle key under which onSaveInstanceState stores the filter and initFilter reads it back.
	 */
	private static final String SAVED_STATE_FILTER = "cz.solmetro.sfa.ui.vanselling.receipt.ReceiptSectionFragment.Filter";
	/**
	 * Bundle key for an in-progress cash income creator, written only while one exists.
	 */
	private static final String SAVED_STATE_RECEIPT_CASH_INCOME_CREATOR = "cz.solmetro.sfa.ui.vanselling.receipt.ReceiptSectionFragment.ReceiptCashIncomeCreator";
	private static final String FRAGMENT_TAG_LIST = "ListFragment";
	private static final String FRAGMENT_TAG_DETAIL = "DetailFragment";
	private static final String FRAGMENT_TAG_FILTER = "FilterFragment";
	private static final String FRAGMENT_TAG_OVERVIEW = "OverviewFragment";
	/**
	 * These two tags are used to show the confirmation dialogs, and onPositiveClick compares
	 * against them to tell which confirmation was accepted.
	 */
	private static final String FRAGMENT_TAG_FROM_TO_PRINT_CONFIRMATION = "FromToPrintConfirmation";
	private static final String FRAGMENT_TAG_FROM_TO_PRINT_DEPOSIT_WITHDRAWAL_CONFIRMATION = "FromToPrintDepositWithdrawalConfirmation";

	/**
	 * Injected view that is null when the layout has no workspace panel; every show* method and
	 * createListFragment branch on that null to pick single-pane or two-pane behaviour.
	 */
	@IView
	private ViewGroup pnlWorkspace;
	/**
	 * Not null once onCreate has run, because initFilter falls back to a default instance; changes
	 * replace the reference instead of mutating it.
	 */
	private ReceiptCustomFilter _filter;
	/**
	 * Set only while a cash income creation is under way; onError and onDestroy clear it, and a
	 * new request replaces it.
	 */
	private ReceiptCashIncomeCreator _receiptCashIncomeCreator;

	public static ReceiptSectionFragment newInstance()
	{
		return new ReceiptSectionFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The filter is set up first so the menu and child fragments that call
		// getReceiptCustomFilter never see null.
		initFilter(savedInstanceState);

		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey(SAVED_STATE_RECEIPT_CASH_INCOME_CREATOR))
			{
				_receiptCashIncomeCreator = (ReceiptCashIncomeCreator) savedInstanceState.getSerializable(
                        SAVED_STATE_RECEIPT_CASH_INCOME_CREATOR);
				// The restored creator is pointed at this new fragment instance so its callbacks
				// reach the live UI.
				_receiptCashIncomeCreator.setListener(this);
			}
		}

		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// On recreation the child fragment manager restores the existing children, so adding the
		// list and overview again would replace the restored ones.
		if (savedInstanceState == null)
			initializeLayout();

		// The workspace styling is not part of the restored fragments, so a detail that survived
		// recreation has its frameless look applied again.
		if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DETAIL) != null)
			updateWorkspaceLayout(true);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Detaching the listener keeps a creator that is still running from calling back into a
		// destroyed fragment.
		releaseReceiptCashIncomeCreator();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The filter is written every time, so a later onCreate always finds one under this key.
		outState.putSerializable(SAVED_STATE_FILTER, getReceiptCustomFilter());

		if (_receiptCashIncomeCreator != null)
			outState.putSerializable(SAVED_STATE_RECEIPT_CASH_INCOME_CREATOR, _receiptCashIncomeCreator);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.receipt_section_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Each item's visibility is recomputed whenever onReceiptCustomFilterChanged invalidates
		// the menu, so "clear filter" appears only for a non-default filter.
		menu.findItem(R.id.menu_item_clear_filter).setVisible(!getReceiptCustomFilter().isDefault());
		menu.findItem(R.id.menu_item_print_from_to).setVisible(isPrintFromToMenuItemVisible());
		menu.findItem(R.id.menu_item_print_from_to_deposit_withdrawal)
				.setVisible(isPrintFromToDepositWithdrawalMenuItemVisible());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The result from super is returned only when none of the items below match.
		boolean result = super.onOptionsItemSelected(item);

		if (item.getItemId() == R.id.menu_item_overview)
		{
			// Selection is cleared first so the list no longer highlights a receipt whose detail
			// is about to be replaced.
			resetSelection();
			showOverview();
			return true;
		}
		else if (item.getItemId() == R.id.menu_item_filter)
		{
			resetSelection();
			showFilter();
			return true;
		}
		else if (item.getItemId() == R.id.menu_item_clear_filter)
		{
			// A fresh default filter is passed with refreshFilterGui true, so an open filter
			// screen also shows the cleared values.
			onReceiptCustomFilterChanged(new ReceiptCustomFilter(), true);
			return true;
		}
		else if (item.getItemId() == R.id.menu_item_show_financial_statements)
		{
			// 33 is the menu id of the financial statements section
			if (getActivity() instanceof MainActivity)
				((MainActivity) getActivity()).onMenuItemSelected(String.valueOf(FinancialStatementSectionFragment.MENU_ID));
			else if (getActivity() instanceof MasterActivity)
				startActivity(
						new FinancialStatementSectionActivity.IntentBuilder().setContext(getActivity()).build());

			// The item counts as handled even when the host is neither activity type and nothing
			// happens.
			return true;
		}
		else if (item.getItemId() == R.id.menu_item_print_from_to)
		{
			onPrintFromToRequired();
			return true;
		}
		else if (item.getItemId() == R.id.menu_item_print_from_to_deposit_withdrawal)
		{
			onPrintFromToDepositWithdrawalRequired();
			return true;
		}
		else if (item.getItemId() == R.id.menu_item_create_cash_income)
		{
			onCreateCashIncomeRequired();
			return true;
		}
		else
		{
			return result;
		}
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.receipt_section_fragment;
	}

	@Override
	public ReceiptCustomFilter getReceiptCustomFilter()
	{
		return _filter;
	}

	@Override
	public boolean onBackPressed()
	{
		// In single-pane mode overview and filter replace the list, so Back puts the list back and
		// consumes the event; when the list is present, false lets the host handle Back.
		boolean hasListFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_LIST) != null;

		if (!hasListFragment)
			showList();

		return !hasListFragment;
	}

	@Override
	public void onReceiptCustomFilterChanged(ReceiptCustomFilter filter, boolean refreshFilterGui)
	{
		_filter = filter;
		// Invalidating the menu re-runs onPrepareOptionsMenu, because the clear-filter and
		// deposit/withdrawal items depend on the filter.
		getActivity().invalidateOptionsMenu();

		ReceiptListFragment listFragment = (ReceiptListFragment) getChildFragmentManager().findFragmentByTag(
				FRAGMENT_TAG_LIST);
		if (listFragment != null)
			listFragment.onFilterChanged();

		ReceiptOverviewFragment overviewFragment = (ReceiptOverviewFragment) getChildFragmentManager()
				.findFragmentByTag(FRAGMENT_TAG_OVERVIEW);
		if (overviewFragment != null)
			overviewFragment.onFilterChanged();

		// Only when refreshFilterGui is true is an open filter fragment told about the new values;
		// tenant change and clear-filter both pass true.
		if (refreshFilterGui)
		{
			ReceiptFilterFragment filterFragment = (ReceiptFilterFragment) getChildFragmentManager()
					.findFragmentByTag(FRAGMENT_TAG_FILTER);
			if (filterFragment != null)
				filterFragment.changeFilter(getReceiptCustomFilter());
		}
	}

	private void initFilter(Bundle savedInstanceState)
	{
		_filter = getFilterFromBundle(savedInstanceState, SAVED_STATE_FILTER);

		if (_filter == null)
			_filter = new ReceiptCustomFilter();
	}

	/**
	 * Returns null when there is no bundle or no value under the key, which initFilter turns into
	 * a default filter.
	 */
	private ReceiptCustomFilter getFilterFromBundle(Bundle savedInstanceState, String stateKey)
	{
		if (savedInstanceState != null)
			return (ReceiptCustomFilter) savedInstanceState.getSerializable(stateKey);
		else
			return null;
	}

	@Override
	public void onReceiptSelected(UUID receiptId)
	{
		showDetail(receiptId);
	}

	@Override
	public String getMenuId()
	{
		return String.valueOf(MENU_ID);
	}

	@Override
	public String getTitle()
	{
		return SfaApp.getResString(R.string.receipts);
	}

	@Override
	public void onFragmentSelected()
	{
	}

	private void initializeLayout()
	{
		ReceiptListFragment listFragment = createListFragment();
		// The list always goes into pnlList. The overview joins the same transaction only in
		// two-pane mode, so both appear together.
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction().replace(R.id.pnlList,
				listFragment, FRAGMENT_TAG_LIST);

		if (pnlWorkspace != null)
		{
			ReceiptOverviewFragment overviewFragment = new ReceiptOverviewFragment();
			fragmentTransaction.replace(R.id.pnlWorkspace, overviewFragment, FRAGMENT_TAG_OVERVIEW);
		}

		fragmentTransaction.commit();
	}

	private void resetSelection()
	{
		ReceiptListFragment listFragment = (ReceiptListFragment) getChildFragmentManager().findFragmentByTag(
				FRAGMENT_TAG_LIST);

		if (listFragment != null)
			listFragment.resetSelection();
	}

	private void showList()
	{
		ReceiptListFragment listFragment = createListFragment();

		// Only single-pane mode acts here, because in two-pane mode the list is never replaced.
		if (pnlWorkspace == null)
			getChildFragmentManager().beginTransaction().replace(R.id.pnlList, listFragment, FRAGMENT_TAG_LIST)
					.commit();
	}

	private void showOverview()
	{
		ReceiptOverviewFragment overviewFragment = new ReceiptOverviewFragment();

		// In single-pane mode the overview takes the list's place, and onBackPressed later
		// restores the list.
		if (pnlWorkspace == null)
			getChildFragmentManager().beginTransaction()
					.replace(R.id.pnlList, overviewFragment, FRAGMENT_TAG_OVERVIEW).commit();
		else
		{
			getChildFragmentManager().beginTransaction()
					.replace(R.id.pnlWorkspace, overviewFragment, FRAGMENT_TAG_OVERVIEW).commit();
			// Overview and filter use the framed workspace look.
			updateWorkspaceLayout(false);
		}
	}

	private void showFilter()
	{
		ReceiptFilterFragment filterFragment = ReceiptFilterFragment.newInstance(getReceiptCustomFilter());

		if (pnlWorkspace == null)
			getChildFragmentManager().beginTransaction()
					.replace(R.id.pnlList, filterFragment, FRAGMENT_TAG_FILTER).commit();
		else
		{
			getChildFragmentManager().beginTransaction()
					.replace(R.id.pnlWorkspace, filterFragment, FRAGMENT_TAG_FILTER).commit();
			updateWorkspaceLayout(false);
		}
	}

	private void showDetail(UUID receiptId)
	{
		// Single-pane mode opens the detail in its own activity instead of replacing the list.
		if (pnlWorkspace == null)
		{
			startActivity(new ReceiptDetailActivity.IntentBuilder().setContext(getActivity())
					.setReceiptId(receiptId)
					.build());
		}
		else
		{
			ReceiptDetailFragment receiptDetailFrgament = ReceiptDetailFragment.newInstance(receiptId);
			getChildFragmentManager().beginTransaction()
					.replace(R.id.pnlWorkspace, receiptDetailFrgament, FRAGMENT_TAG_DETAIL)
					.commit();
			// Running the commit now attaches the detail fragment before the workspace is
			// restyled, and lets a later findFragmentByTag(FRAGMENT_TAG_DETAIL) find it.
			getChildFragmentManager().executePendingTransactions();
			updateWorkspaceLayout(true);
		}
	}

	private ReceiptListFragment createListFragment()
	{
		// The flag tells the list whether it sits beside a workspace.
		return ReceiptListFragment.newInstance(pnlWorkspace != null);
	}

	private boolean isPrintFromToMenuItemVisible()
	{		 
		return true;
	}

	private void printReceiptsCopy(List<UUID> receiptIds, boolean showEmptyCopy)
	{
		ReceiptsCopyPrintingJob job = new ReceiptsCopyPrintingJob(receiptIds, getString(R.string.print_receipts));
        // The confirmation path always passes true for showEmptyCopy.
        job.setTextCopyPrinted(showEmptyCopy);		
		startActivity(new PrintingActivity.IntentBuilder().setContext(getActivity()).setPrintingJob(job).build());
	}

	@Override
	public void refreshItem(UUID receiptId)
	{
	}

	@Override
	public void filter(Object filterValue)
	{
	}

	@Override
	public void resetFilter()
	{
	}

	@Override
	public DetailFragmentProvider getDetailProvider()
	{
		return null;
	}

	@Override
	public boolean isFilterActive()
	{
		return false;
	}

	@Override
	public Object getFilter()
	{
		return null;
	}

	@Override
	public void onTenantChanged()
	{
		// A tenant change resets every child to the default filter.
		onReceiptCustomFilterChanged(new ReceiptCustomFilter(), true);
	}

	@Override
	public Context getContext(ReceiptCashIncomeCreator sender)
	{
		return getActivity();
	}

	@Override
	public void onAuthorizationRequired(ReceiptCashIncomeCreator sender)
	{
		log("onAuthorizationRequired");
	}

	@Override
	public void onAmountRequired(ReceiptCashIncomeCreator sender)
	{
		log("onAmountRequired");

		// The picker opens at zero on the parent fragment manager; with this fragment as listener,
		// a confirmed value comes back through onPositiveClick(NumberDecimalPickerFragment, ...).
		NumberDecimalPickerFragment.newInstance(this, null, null, getString(R.string.cash_income), null,
				SfaDecimal.ZERO)
				.show(getFragmentManager(), "CashIncomeDialog");
	}

	@Override
	public void onError(ReceiptCashIncomeCreator sender, String message)
	{
		log("onError");

		// The creator is released before the dialog so a failed creation is neither saved with the
		// state nor reused; the next menu request builds a new one.
		releaseReceiptCashIncomeCreator();
		showInfoDialog(getString(R.string.cash_income_create_validation_error), message);
	}

	@Override
	public void onPositiveClick(NumberDecimalPickerFragment sender, UUID tag, Integer index, SfaDecimal value)
	{
		log("onPositiveClick (NumberDecimalPickerFragment)");

		// The entered amount goes back to the pending creator so it can carry on with the
		// creation.
		_receiptCashIncomeCreator.setAmount(value);
	}

	@Override
	public void onNegativeClick(NumberDecimalPickerFragment sender, UUID tag, Integer index)
	{
		// Not used
	}

	@Override
	public void onPositiveClick(ConfirmationDialogFragment sender, UUID tag, Integer index)
	{
		// Both confirmation dialogs share this listener, so the fragment tag they were shown with
		// decides which print job to run.
		String senderTag = sender.getTag();

		if (senderTag.equals(FRAGMENT_TAG_FROM_TO_PRINT_CONFIRMATION))
		{
			try
            {
                // Receipt ids are loaded again with the current filter rather than carried over
                // from the confirmation dialog.
                printReceiptsCopy(getReceiptIdsForPrint(), true);
            }
            catch (SQLException e)
            {
                onUnknownError(e);
            }
        }
		else if (senderTag.equals(FRAGMENT_TAG_FROM_TO_PRINT_DEPOSIT_WITHDRAWAL_CONFIRMATION))
		{
			// Both filter dates are set here, because the menu item that opens this confirmation
			// is visible only when both exist.
			DepositWithdrawalCopyPrintingJob job = new DepositWithdrawalCopyPrintingJob(_filter.fromDate, _filter.toDate);
			startActivity(new PrintingActivity.IntentBuilder().setContext(getActivity()).setPrintingJob(job).build());
		}
	}

	@Override
	public void onNegativeClick(ConfirmationDialogFragment sender, UUID tag, Integer index)
	{
		// Not used
	}

	private void onPrintFromToRequired()
	{
		try
		{
			List<UUID> receiptIds = getReceiptIdsForPrint();

			// An empty result shows an information dialog and skips confirmation. For example, 3
			// matching receipts picks the plural form for 3 and fills in 3.
			if (receiptIds.size() == 0)
			{
				showInfoDialog(R.string.print_receipts, R.string.print_receipts_no_receipt);
			}
			else
			{
				ConfirmationDialogFragment.newInstance(this, null, null,
						getString(R.string.print_receipts),
						getResources().getQuantityString(R.plurals.print_receipts_confirmation, receiptIds.size(),
								Integer.valueOf(receiptIds.size())),
						getString(R.string.print), getString(R.string.cancel))
						.show(getFragmentManager(), FRAGMENT_TAG_FROM_TO_PRINT_CONFIRMATION);
			}
		}
		catch (SQLException ex)
		{
			onUnknownError(ex);
		}
	}

	private void onPrintFromToDepositWithdrawalRequired()
	{
		// Calls toStringFormatted on both filter dates; this is reached only from the menu item,
		// which is hidden when either date is null.
		ConfirmationDialogFragment.newInstance(this, null, null, getString(R.string.print_receipts),
				getString(R.string.print_receipts_deposit_withdrawal_confirmation, _filter.fromDate.toStringFormatted(),
						_filter.toDate.toStringFormatted()),
				getString(R.string.print), getString(R.string.cancel))
				.show(getFragmentManager(), FRAGMENT_TAG_FROM_TO_PRINT_DEPOSIT_WITHDRAWAL_CONFIRMATION);
	}

	private void onCreateCashIncomeRequired()
	{
		// Each request starts a new creator, replacing any earlier one; create() begins the flow
		// whose steps arrive through the listener callbacks below.
		_receiptCashIncomeCreator = new ReceiptCashIncomeCreator();
		_receiptCashIncomeCreator.setListener(this);

		_receiptCashIncomeCreator.create();
	}

	private void releaseReceiptCashIncomeCreator()
	{
		if (_receiptCashIncomeCreator != null)
		{
			_receiptCashIncomeCreator.setListener(null);
			_receiptCashIncomeCreator = null;
		}
	}

	private List<UUID> getReceiptIdsForPrint() throws SQLException
	{
		IClause[] selectClauses = new ReceiptListItem.PrintFromToClauseProvider().getSelectClauses();
		// Rows are loaded with the print-specific select clauses under the current filter;
		// CollectionBase turns each cursor row into a UUID using IdCursorConvertor.
		Cursor cursor = new DataProvider(selectClauses, _filter).load();

		return new CollectionBase<>(cursor, new ReceiptListItem.IdCursorConvertor());
	}

	private void showInfoDialog(int titleId, int messageId)
	{
		showInfoDialog(getString(titleId), getString(messageId));
	}

	private void showInfoDialog(int titleId, String message)
	{
		showInfoDialog(getString(titleId), message);
	}

	private void showInfoDialog(String title, String message)
	{
		// Information dialogs go on the child fragment manager under one fixed tag.
		InformationDialog.newInstance(title, message, getString(android.R.string.ok))
				.show(getChildFragmentManager(), "InfoDialog");
	}

	private boolean isPrintFromToDepositWithdrawalMenuItemVisible()
	{
		// Deposit/withdrawal printing is offered only when the current cash register makes
		// printing mandatory and the filter has both a from and a to date.
		return ((SfaApp) SfaApp.getInstance()).getSfaConfig().getCurrentCashRegister()
				.isPrintingMandatory() && (_filter.fromDate != null && _filter.toDate != null);
	}

	private void onUnknownError(Exception ex)
	{
		// The exception is logged before its message is shown to the user.
		LogMessage.logException(ex);
		showInfoDialog(R.string.unknown_error, ex.getMessage());
	}

	private void updateWorkspaceLayout(boolean detailShown)
	{
		// With a detail shown, resource 0 removes the background and all margins are 0. Otherwise
		// the white frame is used with PaddingSmall on the top, right and bottom; the left margin
		// is always 0.
		pnlWorkspace.setBackgroundResource(detailShown
				? 0
				: R.drawable.background_white_frame);

		int margin = detailShown
				? 0
				: getResources().getDimensionPixelSize(R.dimen.PaddingSmall);

		ViewGroup.MarginLayoutParams layoutPrams = (ViewGroup.MarginLayoutParams) pnlWorkspace.getLayoutParams();
		layoutPrams.setMargins(0, margin, margin, margin);
		// The new margins take effect only after the layout pass that requestLayout asks for.
		pnlWorkspace.requestLayout();
	}
}
