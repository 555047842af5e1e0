/*
 * A background loader that queries the data layer with the given select clauses and filter, then
 * turns the resulting cursor into a CollectionBase through the supplied convertor. The second
 * constructor also hands the observed classes to ResultLoaderBase.
 */
package cz.solmetro.sfa.ui;

import android.content.Context;
import android.database.Cursor;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.collections.ICursorConvertor;
import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.data.DataProvider;

import java.sql.SQLException;

public class SectionListLoader<ITEM> extends ResultLoaderBase<CollectionBase<ITEM>> {

	private final IClause[] _selectClauses;
	private final ICursorConvertor<ITEM> _cursorConvertor;
	private final IDaoFilter _filter;

	public SectionListLoader(Context context, IClause[] selectClauses, IDaoFilter filter, ICursorConvertor<ITEM> cursorConvertor) {
		super(context);
		this._selectClauses = selectClauses;
		this._filter = filter;
		this._cursorConvertor = cursorConvertor;
	}
	
	public SectionListLoader(Context context, IClause[] selectClauses, IDaoFilter filter, ICursorConvertor<ITEM> cursorConvertor, Class<?>... observedClasses) {
		super(context);
		setObservedClasses(observedClasses);
		this._selectClauses = selectClauses;
		this._filter = filter;
		this._cursorConvertor = cursorConvertor;
	}

	@Override
	protected CollectionBase<ITEM> loadInBackgroundSafe() throws SQLException {
		// The cursor is closed in finally, even when conversion throws, so CollectionBase must
		// read every row it needs inside its constructor.
		Cursor selectCursor = new DataProvider(_selectClauses, _filter).load();
		try {
			return new CollectionBase<ITEM>(selectCursor, _cursorConvertor);
		} finally {
			selectCursor.close();
		}
	}
}
