/*
 * Serializable set of eight item filter criteria, each kept in its own value holder. The public
 * constructor starts every criterion at its default, and isChanged reports whether any criterion
 * has moved away from that state. The accessors hand out the holders themselves, so callers work
 * with the holders rather than copies of their values.
 */
package cz.solmetro.sfa.ui.businesscase;

import java.io.Serializable;
import java.util.UUID;

final class BusinessCaseItemCustomFilter implements Serializable {

	private final BusinessCaseItemFilterValue<String> name;
	private final BusinessCaseItemFilterValue<String> code;
	private final BusinessCaseItemFilterValue<UUID> hierarchyId;
	private final BusinessCaseItemFilterValue<UUID> categoryId;
	private final BusinessCaseItemFilterValue<UUID> brandId;
	private final BusinessCaseItemFilterValue<Iterable<UUID>> tagIds;
	private final BusinessCaseItemFilterValue<UUID> priceId;
	private final BusinessCaseItemFilterValue<Integer> included;

	/**
	 * Each holder gets the same value and default: empty strings for name and code, null for the
	 * ids and the tag list, and -1 for included.
	 */
	public BusinessCaseItemCustomFilter() {
		this(
				new BusinessCaseItemFilterContent<String>("", "")
				, new BusinessCaseItemFilterContent<String>("", "")
				, new BusinessCaseItemFilterContent<UUID>(null, null)
				, new BusinessCaseItemFilterContent<UUID>(null, null)
				, new BusinessCaseItemFilterContent<UUID>(null, null)
				, new BusinessCaseItemFilterContent<Iterable<UUID>>(null, null)
				, new BusinessCaseItemFilterContent<UUID>(null, null)
				, new BusinessCaseItemFilterContent<Integer>(-1, -1)
		);
	}

	/**
	 * Only the public constructor calls this, so every instance starts with the defaults above.
	 */
	private BusinessCaseItemCustomFilter(
			BusinessCaseItemFilterValue<String> name,
			BusinessCaseItemFilterValue<String> code,
			BusinessCaseItemFilterValue<UUID> hierarchyId,
			BusinessCaseItemFilterValue<UUID> categoryId,
			BusinessCaseItemFilterValue<UUID> brandId,
			BusinessCaseItemFilterValue<Iterable<UUID>> tagIds,
			BusinessCaseItemFilterValue<UUID> priceId,
			BusinessCaseItemFilterValue<Integer> included) {
		this.name = name;
		this.code = code;
		this.hierarchyId = hierarchyId;
		this.categoryId = categoryId;
		this.brandId = brandId;
		this.tagIds = tagIds;
		this.priceId = priceId;
		this.included = included;
	}

	/**
	 * True as soon as one criterion reports a change; once a true is found, the remaining criteria
	 * are not asked.
	 */
	public boolean isChanged() throws Exception {
		return this.name.isChanged()
				|| this.code.isChanged()
				|| this.hierarchyId.isChanged()
				|| this.categoryId.isChanged()
				|| this.brandId.isChanged()
				|| this.tagIds.isChanged()
				|| this.priceId.isChanged()
				|| this.included.isChanged();
	}

	public BusinessCaseItemFilterValue<String> name() throws Exception {
		return this.name;
	}

	public BusinessCaseItemFilterValue<String> code() throws Exception {
		return this.code;
	}

	public BusinessCaseItemFilterValue<UUID> hierarchyId() throws Exception {
		return this.hierarchyId;
	}

	public BusinessCaseItemFilterValue<UUID> categoryId() throws Exception {
		return this.categoryId;
	}

	public BusinessCaseItemFilterValue<UUID> brandId() throws Exception {
		return this.brandId;
	}

	public BusinessCaseItemFilterValue<Iterable<UUID>> tagIds() throws Exception {
		return this.tagIds;
	}

	public BusinessCaseItemFilterValue<UUID> priceId() throws Exception {
		return this.priceId;
	}

	public BusinessCaseItemFilterValue<Integer> included() throws Exception {
		return this.included;
	}
}
