/*
 * Builds clauses for customer networks: equality on state and parent, a nullability test on
 * parent_id driven by isRoot, a raw SQL condition on customer segments, and a sorting clause. The
 * segment condition keeps networks linked to the given segment or to any segment whose direct
 * parent is that segment.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.NullableFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class CustomerNetworkFilter implements IDaoFilter {

	public UUID segmentId;
	public UUID subSegmentId;
	public UUID parentId;
	public Boolean isRoot;
	public EntityState state;

	public SortingClause sorting = getDefaultSorting();

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new EqualFilter("state", state),
				new EqualFilter("parent_id", parentId),
				new NullableFilter("parent_id", isRoot),
				new RawFilter(getSegmentRawFilter()),
				sorting };
	}
	
	public static SortingClause getDefaultSorting() {
		return getSortingByName();
	}
	
	public static SortingClause getSortingByName() {
		return new LocalizedColumnSorting("name", SortingDirection.ASC);
	}
	
	/**
	 * Returns null when neither id is set. When both are set, subSegmentId wins and segmentId is
	 * ignored. For a segment S the text reads tblCustomerNetwork.id IN (SELECT ... WHERE
	 * tblCustomerSegment.id = 'S' OR tblCustomerSegment.parent_id = 'S'), and the closing
	 * parenthesis is appended at the end.
	 */
	private String getSegmentRawFilter() {
		if(segmentId == null && subSegmentId == null) {
			return null;
		}
		String result;
		if(subSegmentId != null) {
			result = "tblCustomerNetwork.id IN (SELECT customer_network_uid FROM tblCustomerNetworkCustomerSegment INNER JOIN tblCustomerSegment ON tblCustomerNetworkCustomerSegment.[customer_segment_uid] = tblCustomerSegment.id WHERE tblCustomerSegment.id = '" + subSegmentId.toString() + "' OR tblCustomerSegment.parent_id = '" + subSegmentId.toString() + "'";
		} else {
			result = "tblCustomerNetwork.id IN (SELECT customer_network_uid FROM tblCustomerNetworkCustomerSegment INNER JOIN tblCustomerSegment ON tblCustomerNetworkCustomerSegment.[customer_segment_uid] = tblCustomerSegment.id WHERE tblCustomerSegment.id = '" + segmentId.toString() + "' OR tblCustomerSegment.parent_id = '" + segmentId.toString() + "'";
		}
		return result + ")";
	}
}
