/*
 * Loads the active documents attached to one business case, newest first, into a list of `Item`s.
 * A `ListOutcome` builds the query and maps each cursor row to an `Item`. `load()` replaces `data`
 * with the query result, and `data()` hands that list to the list control.
 */
package cz.solmetro.sfa.ui.businesscase;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.sql.ListOutcome;
import cz.solmetro.amber.dao.sql.Outcome;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BusinessCaseEditDocumentsContent implements ControlContent {
	
	private final Value<UUID> businessCaseId;

	private final Outcome<List<Item>> outcome;

	private List<Item> data;
	
	public BusinessCaseEditDocumentsContent(Value<UUID> businessCaseId) {
		this.businessCaseId = businessCaseId;
		// The SQL lambda reads `businessCaseId.value()` each time it builds the query, not once at
		// construction. It matches blob rows by parent id, the parent type 'SFA;BusinessCase' and
		// active state.
		outcome = new ListOutcome<>(
			() -> 
				"SELECT\n" +
				"	B.id AS Id,\n" +
				"	B.original_name AS OriginalName,\n" +
				"	B.date_created AS DateCreated\n" +
				"FROM\n" +
				"	tblBlob B\n" +
				"WHERE\n" +
				"	B.parent_id = '" + this.businessCaseId.value() + "'\n" +
				"	AND B.parent_type = 'SFA;BusinessCase'\n" +
				"	AND B.state = 'A'\n" +
				"ORDER BY\n" +
				"	B.date_created DESC",
			cursor -> {
				final var item = new Item();
				
				item.id = UUID.fromString(cursor.getString(cursor.getColumnIndex("Id")));
				item.originalName = cursor.getString(cursor.getColumnIndex("OriginalName"));
				// `DateCreated` is stored as a string and is turned into a `Date` by
				// `DatabaseUtils.convertDate`.
				item.dateCreated = DatabaseUtils.convertDate(cursor.getString(cursor.getColumnIndex("DateCreated")));
				
				return item;
			}
		);
		
		// `data` starts as an empty list, so `data()` returns a non-null list before the first
		// `load()`.
		data = new ArrayList<>();
	}
	
	public List<Item> data() {
		return data;
	}
	
	@Override
	public void load() throws Exception {
		data = outcome.load();
	}

	@Override
	public void clear() throws Exception { }
	
	public static final class Item {
		public UUID id;
		public String originalName;
		public Date dateCreated;
	}
}
