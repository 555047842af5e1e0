/*
 * Counts customers that match a default customer filter, grouped into five states of their
 * relation to one business target, and exposes each group as a pie-chart value with a label and a
 * colour. The constructor stores the target, prepares the filter from it and then calls loadData.
 * createSelect produces a query whose rows hold a state number and a customer count, and
 * createDataItem turns each such row into an Item.
 */
package cz.solmetro.sfa.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.CountColumnClause;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.GroupByClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.JoinOperator;
import cz.solmetro.amber.dao.queryclauses.RawJoinClause;
import cz.solmetro.amber.dao.queryclauses.SqlSelectGenerator;
import cz.solmetro.amber.dao.queryclauses.TableClauseCollection;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.chart.CustomPieChartValue;
import cz.solmetro.sfa.entities.BusinessTarget;
import cz.solmetro.sfa.filters.CustomerFilter;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

public class CustomersByBusinessTargetStateData extends DataBase<CustomersByBusinessTargetStateData.Item> implements List<CustomersByBusinessTargetStateData.Item>
{
    private static final long serialVersionUID = -2434362838400854680L;

    /**
     * Each constant pairs a label string resource with a colour resource. Its ordinal is written
     * into the SQL and read back through values(), so both sides use the same enum order.
     */
    public static enum State {
		FULFILLED(R.string.business_target_state_fulfilled, R.color.sfa_green),
		UNFULFILLED(R.string.business_target_state_unfulfilled, R.color.sfa_red),
		UNRESOLVED(R.string.business_target_state_unresolved, R.color.sfa_orange),
		SCHEDULED(R.string.business_target_state_scheduled, R.color.sfa_teal),
		UNPLANNED(R.string.business_target_state_unplanned, R.color.sfa_blue_light);

        private int _resourceId;
        private int _colorId;

		State(int aResourceId, int aColorId)
		{
			_resourceId = aResourceId;
            _colorId = aColorId;
        }

		public int getResourceId()
		{
			return _resourceId;
		}

        public int getColorId()
        {
            return _colorId;
        }
    }

	/**
	 * One pie slice: the label is the x value, the customer count is the y value, and the colour
	 * is an already-parsed colour int.
	 */
	public static class Item extends CustomPieChartValue implements Serializable
	{
		private static final long serialVersionUID = -5239881635852247295L;
		private final String _typeName;
        private final int _customerCount;
        private final int _color;

        public Item(String aTypeName, int aTypeCount, int aColor)
        {
            _typeName = aTypeName;
            _customerCount = aTypeCount;
            _color = aColor;
        }

		@Override
		public String getXValue(Context aContext)
		{
			// A null label falls back to the localized "without type" string.
			return _typeName == null ? aContext.getString(R.string.without_type) : _typeName;
		}

		@Override
		public double getYValue()
		{
			return _customerCount;
		}

		@Override
		public Integer getColor()
		{
			return _color;
		}
	}

	/**
	 * Marked transient, so neither field is written if this object is serialized.
	 */
	private final transient BusinessTarget _businessTarget;
	private final transient CustomerFilter _customerFilter;

    public CustomersByBusinessTargetStateData(BusinessTarget aBusinessTarget)
    {
        _businessTarget = aBusinessTarget;
		// The filter gets the default customer states and this target's id and server type before
		// loadData, because createSelect reads the filter.
		_customerFilter = new CustomerFilter();
		_customerFilter.states = CustomerFilter.DEFAULT_STATES;
		_customerFilter.entityId = _businessTarget.getId();
		_customerFilter.serverEntityName = _businessTarget.getServerType();

		// Called last, because createSelect needs _businessTarget and _customerFilter to be set.
		loadData();
    }

    @Override
    protected String createSelect() {
		try {
            // The CASE assigns each customer a state number. With no active link to this target
            // (B), a future planned activity (A) means SCHEDULED, otherwise UNPLANNED. With a
            // link, a NULL marked_as_fulfilled means UNRESOLVED, 0 means UNFULFILLED, and any
            // other value means FULFILLED. Rows are grouped by this number, aliased color, and
            // counted. A customer whose link is marked 0 is counted under UNFULFILLED.
            final String select = new SqlSelectGenerator().getSelect(
					new ColumnClause("CASE WHEN [B].state IS NULL THEN           CASE WHEN [A].realization_date IS NULL           THEN "
                                  + State.UNPLANNED.ordinal() +
                                  "          ELSE " + State.SCHEDULED.ordinal() +
								  "          END      ELSE          CASE WHEN [B].marked_as_fulfilled IS NULL          THEN "
                                  + State.UNRESOLVED.ordinal() +
								  "         ELSE              CASE WHEN [B].marked_as_fulfilled = 0              THEN "
                                  + State.UNFULFILLED.ordinal() +
								  "             ELSE " + State.FULFILLED.ordinal() +
								  "             END          END      END color"),
					new CountColumnClause(),
					new FromClause("tblCustomer"),
					new RawJoinClause(JoinOperator.LEFT, "(SELECT realization_date, customer_id, state FROM tblActivitySfa" +
                                  " WHERE state = 'P'" +
                                  " AND realization_date > '" + SfaDate.getToday().toString() + "'" +
                                  " GROUP BY customer_id) [A]  ON tblCustomer.id = [A].customer_id"),
                	new RawJoinClause(JoinOperator.LEFT, "(SELECT [T].*, A2.customer_id, MAX(realization_date) " +
							  	    " FROM tblActivityBusinessTarget [T] LEFT JOIN tblActivitySfa A2" +
                                    " ON activity_id = A2.id" +
                                                    " WHERE [T].business_target_id = '" +  _businessTarget.getId().toString() + "' AND [T].state = 'A'" +
                                                    " GROUP BY A2.customer_id ) [B]" +
			                " ON  tblCustomer.id =  [B].customer_id"),
					new GroupByClause("color"),
                    new TableClauseCollection("tblCustomer", new IClause[] {
                                                _customerFilter == null ? null : new ClauseCollection(_customerFilter.getFilter())
                                                }));

			return select;
		}
		catch (SQLException ex) {
			// The checked SQLException from the generator is rethrown as Android's unchecked
			// SQLException.
			throw new android.database.SQLException("CustomersByTypeData", ex);
		}
    }

    @Override
    protected Item createDataItem(Cursor aCursor)
    {
        // Column 0 holds the state ordinal from the CASE, and column 1 holds the count.
        State state = State.values()[aCursor.getInt(0)];
        // The colour resource is read as text and parsed, so it must be in a form Color.parseColor
        // accepts, such as #RRGGBB.
        int color = Color.parseColor(SfaApp.getResString(state.getColorId()));
        final String typeName =  SfaApp.getResString(state.getResourceId());
        final int customerCount = aCursor.getInt(1);

        return new Item(typeName, customerCount, color);
    }
}
