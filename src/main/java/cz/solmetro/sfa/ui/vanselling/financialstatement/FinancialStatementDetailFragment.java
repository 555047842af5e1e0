/*
 * Shows one financial statement as two tabs, a header tab and a receipts tab, either inside an
 * activity or as a fixed-size dialog. initializeTabs builds the TabDefinition array that
 * everything else walks through. The tabs are driven by a TabHost or by a side SfaMenuView,
 * whichever the inflated layout contains. The child fragments for the tabs are added once, on
 * first creation. The current tab index is saved and restored through the instance-state bundle.
 * The title and the print-copy action load the statement through the DAO on every call.
 */
package cz.solmetro.sfa.ui.vanselling.financialstatement;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.printing.ui.PrintingActivity;
import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.ui.SfaMenuView;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.FragmentWithArgs;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.StrRes;
import cz.solmetro.amber.utils.TabDefinition;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.FinancialStatement;
import cz.solmetro.sfa.printing.vanselling.FinancialStatementCopyPrintTemplate;
import cz.solmetro.sfa.printing.vanselling.TemplatePrintingJob;
import cz.solmetro.sfa.ui.vanselling.receipt.ReceiptListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Fragment to display financial statement details
 */
public class FinancialStatementDetailFragment extends DialogFragmentBase implements SfaMenuView.OnMenuItemListener,
		TabHost.OnTabChangeListener
{
	public static final String EXTRA_FINANCIAL_STATEMENT_ID = FinancialStatementDetailFragment.class.getName()
			+ ".FinancialStatementId";
	/**
	 * Stores the selected tab index, 0 for the header tab and 1 for the receipts tab.
	 */
	private static final String SAVE_STATE_CURRENT_TAB = FinancialStatementDetailFragment.class.getName()
			+ ".CurrentTab";

	private UUID _financialStatementId;
	/**
	 * Each entry pairs a tab tag, label, caption title, panel view ID and child fragment factory,
	 * and array order sets the tab index.
	 */
	private TabDefinition[] _tabDefinitions;

	@IView
	private GroupLayout lblCaption;
	@IView
	private TextView lblTitle;
	@IView
	private TabHost tabHost;
	@IView
	private SfaMenuView menuItems;

	public static FinancialStatementDetailFragment newInstance(UUID financialStatementId)
	{
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_FINANCIAL_STATEMENT_ID, financialStatementId);
		FinancialStatementDetailFragment f = new FinancialStatementDetailFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		Bundle args = getArguments();
		// Arguments must come from newInstance, otherwise getArguments returns null and this line
		// throws.
		_financialStatementId = (UUID) args.getSerializable(EXTRA_FINANCIAL_STATEMENT_ID);

		// Lets the fragment add the print-copy item to the options menu.
		setHasOptionsMenu(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A transparent background and no title bar leave the dialog layout to draw its own frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	protected void onConfigureView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle b)
	{
		super.onConfigureView(rootView, inflater, container, b);
		// Tabs have to exist before onActivityCreated, which indexes _tabDefinitions and restores
		// the current tab.
		initializeTabs();
	}

	@Override
	public void onActivityCreated(Bundle b)
	{
		super.onActivityCreated(b);
		updateTitle();
		// On recreation the child fragment manager restores the tab fragments, so they are added
		// only when there is no saved state.
		if (b == null) initializeLayout();
		int currentTab = 0;
		if (b != null) currentTab = b.getInt(SAVE_STATE_CURRENT_TAB, 0);
		if (tabHost != null) tabHost.setCurrentTab(currentTab);
		if (menuItems != null)
		{
			menuItems.setItemChecked(currentTab, true);
			// In the menu layout nothing hides the other panels except switchTab, so it must run
			// here; with a TabHost, setCurrentTab does this job.
			switchTab(_tabDefinitions[currentTab]);
		}
	}

	@Override
	public void onResume()
	{
		// Only in dialog mode is the window forced to a fixed 600 by 500 dp size, and the size is
		// set before super.onResume.
		if (getDialog() != null)
		{
			int width = ScreenUtils.dpToPixels(getActivity(), 600);
			int height = ScreenUtils.dpToPixels(getActivity(), 500);
			getDialog().getWindow().setLayout(width, height);
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle b)
	{
		super.onSaveInstanceState(b);
		if (tabHost != null) b.putInt(SAVE_STATE_CURRENT_TAB, tabHost.getCurrentTab());
		// Both lines write the same key, so if both views were present the menu position would be
		// the one kept.
		if (menuItems != null) b.putInt(SAVE_STATE_CURRENT_TAB, menuItems.getCheckedItemPosition());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.financial_statement_detail_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = super.onOptionsItemSelected(item);
		// Other menu items stay with the result from super, and only print-copy is handled and
		// reported as consumed here.
		if (item.getItemId() == R.id.menu_item_print_copy)
		{
			onPrintCopyRequired();
			result = true;
		}
		return result;
	}

	@Override
	public void onTabChanged(String tabId)
	{
		// Only the caption is updated here, because TabHost swaps the panel content itself.
		for (TabDefinition td : _tabDefinitions)
			if (td.tag.equals(tabId)) updateCaption(td);
	}

	@Override
	public void onMenuItemSelected(View v, SfaMenuView.MenuItem item)
	{
		// A menu item's ID is the tab tag, so matching on it finds the definition to show.
		for (TabDefinition td : _tabDefinitions)
			if (td.tag.equals(item.id)) switchTab(td);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// PROTECTED
	// ////////////////////////////////////////////////////////////////////////////

	@Override
	protected int getLayoutResId()
	{
		// getDialog is non-null only while the fragment is shown as a dialog, which picks the
		// dialog layout; embedded use gets the plain fragment layout.
		return getDialog() == null ? R.layout.financial_statement_detail_fragment : R.layout.financial_statement_detail_dialog;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// PRIVATE
	// ////////////////////////////////////////////////////////////////////////////

	private void initializeTabs()
	{
		_tabDefinitions = new TabDefinition[2];
		_tabDefinitions[0] = new TabDefinition("tab_header", //
				new StrRes(R.string.financial_statement_detail_header_label), //
				new StrRes(R.string.financial_statement_detail_header_title), //
				R.id.pnlHeader, //
				new TabDefinition.FragmentCreator()
				{
					@Override
					public Fragment createFragment()
					{
						// The header fragment gets its statement ID through an Args object wrapped
						// by FragmentWithArgs, not through its own factory method.
						return new FragmentWithArgs(new FinancialStatementHeaderFragment(), //
								new FinancialStatementHeaderFragment.Args(_financialStatementId)).asFragment();
					}
				});
		_tabDefinitions[1] = new TabDefinition("tab_receipts", //
				new StrRes(R.string.financial_statement_detail_receipts_label), //
				new StrRes(R.string.financial_statement_detail_receipts_title), //
				R.id.pnlReceipts, //
				new TabDefinition.FragmentCreator()
				{
					@Override
					public Fragment createFragment()
					{
						return ReceiptListFragment.newInstance(_financialStatementId);
					}
				});

		setupTabs();
		setupMenuItems();
	}

	private void setupTabs()
	{
		if (tabHost == null) return;
		tabHost.setup();
		for (TabDefinition td : _tabDefinitions)
		{
			// Each tab's content is the panel with td.viewId, into which initializeLayout puts
			// that tab's fragment.
			TabHost.TabSpec spec = tabHost.newTabSpec(td.tag).setIndicator(td.label.getText(getActivity())).setContent(td.viewId);
			tabHost.addTab(spec);
		}
		tabHost.setOnTabChangedListener(this);
	}

	private void setupMenuItems()
	{
		if (menuItems == null) return;
		List<SfaMenuView.MenuItem> items = new ArrayList<SfaMenuView.MenuItem>();
		for (TabDefinition td : _tabDefinitions)
			items.add(new SfaMenuView.MenuItem(td.tag, -1, td.label.getText(getActivity())));
		menuItems.initMenu(R.layout.tab_list_item);
		menuItems.setDivider(null);
		menuItems.setItems(items);
		menuItems.setOnMenuItemListener(this);
	}

	private void initializeLayout()
	{
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		for (TabDefinition td : _tabDefinitions)
			transaction.replace(td.viewId, td.fragmentCreator.createFragment());
		transaction.commit();
	}

	private void onPrintCopyRequired()
	{
		FinancialStatement fs = getFinancialStatement();
		// The template gets only the ID, not the loaded entity, and the job is titled like the
		// screen, for example "<financial_statement string> 42".
		FinancialStatementCopyPrintTemplate template = new FinancialStatementCopyPrintTemplate(fs.getId());
		TemplatePrintingJob pj = new TemplatePrintingJob(template, getTitle());
		startActivity(new PrintingActivity.IntentBuilder().setContext(getActivity()).setPrintingJob(pj).build());
	}

	private void updateTitle()
	{
		lblTitle.setText(getTitle());
	}

	private void updateCaption(TabDefinition definition)
	{
		lblCaption.setLabel(definition.title.getText(getActivity()));
	}

	private String getTitle()
	{
		FinancialStatement fs = getFinancialStatement();
		// Loads the statement from the DAO on each call and appends its number after the localized
		// label with a single space.
		return getString(R.string.financial_statement) + " " + fs.getFinancialStatementNumber();
	}

	private void switchTab(TabDefinition definition)
	{
		for (TabDefinition td : _tabDefinitions)
			getView().findViewById(td.viewId).setVisibility(View.GONE);
		getView().findViewById(definition.viewId).setVisibility(View.VISIBLE);
		updateCaption(definition);
	}

	private FinancialStatement getFinancialStatement()
	{
		// Loads a fresh entity on each call, with no caching between the title and print paths.
		return getDao(FinancialStatement.class).load(_financialStatementId);
	}
}
