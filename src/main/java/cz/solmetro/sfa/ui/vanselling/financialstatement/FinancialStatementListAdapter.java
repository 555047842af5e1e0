/*
 * Binds FinancialStatementListItem rows to the financial_statement_list_item layout.
 * getNewViewHolderInstance supplies an empty ViewHolder for ListAdapterBase. updateView later
 * reads that holder from the row's tag and writes the state colour, the statement number and the
 * date into it.
 */
package cz.solmetro.sfa.ui.vanselling.financialstatement;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.FinancialStatementListItem;
import cz.solmetro.sfa.entities.base.FinancialStatementBase;

import java.util.List;

public class FinancialStatementListAdapter extends ListAdapterBase<FinancialStatementListItem> {
	private static class ViewHolder {
		@IView
		ListIcon iconState;
		@IView
		TextView lblStatementDate;
		@IView
		TextView lblFinancialStatementNumber;
	}

	public FinancialStatementListAdapter(Context context, List<FinancialStatementListItem> items) {
		super(context, items);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.financial_statement_list_item;
	}

	@Override
	protected Object getNewViewHolderInstance() {
		return new ViewHolder();
	}

	@Override
	protected void updateView(View view, FinancialStatementListItem item, int position) {
		// Precondition: the row's tag must be the ViewHolder from getNewViewHolderInstance; any
		// other tag makes this cast throw ClassCastException.
		ViewHolder holder = (ViewHolder) view.getTag();

		// The icon colour is derived from the item's state value, so rows in the same state share
		// a colour.
		holder.iconState.setColor(item.getState());
		FinancialStatementBase.Properties.FINANCIAL_STATEMENT_NUMBER.updateControlText(holder.lblFinancialStatementNumber, item.getFinancialStatementNumber());
		FinancialStatementBase.Properties.STATEMENT_DATE.updateControlText(holder.lblStatementDate, item.getStatementDate());
	}
}
