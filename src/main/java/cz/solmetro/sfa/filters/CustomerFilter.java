/*
 * Holds the criteria a user sets for the customer list and turns them into an array of query
 * clauses for the customer table. The public fields are the criteria. getFilter reads them and
 * emits one clause per criterion, or a null entry where a criterion is unset. Many clauses are
 * subqueries on related tables such as types, areas, activities, tags and SKU catalogues. The
 * one-object updateProperties copies another filter through the long positional overload, and
 * reset uses that same overload to restore defaults. isEmpty reports whether every checked
 * criterion is still at its no-filter value.
 */
package cz.solmetro.sfa.filters;

import android.text.TextUtils;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.AndFilter;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.ColumnClause;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.FromClause;
import cz.solmetro.amber.dao.queryclauses.FullTextFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.IsNotNullFilter;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.NullableFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.CustomerArea;
import cz.solmetro.sfa.entities.CustomerAssignedDistributor;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerEntityTag;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.CustomerOptimization;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.CustomerType;
import cz.solmetro.sfa.entities.Inventory;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.SkuCatalogue;
import cz.solmetro.sfa.entities.SkuCatalogueItem;
import cz.solmetro.sfa.entities.SkuCatalogueType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Extends DaoFilterBase; getFilter places the base class's own clauses first, wrapped in a
 * ClauseCollection.
 */
public class CustomerFilter extends DaoFilterBase implements Serializable{
	private static final long serialVersionUID = -154252447308558077L;



	/**
	 * Code is matched with a LikeFilter, while the Like-suffixed name, street, city and contact
	 * fields go through FullTextFilter.
	 */
	public String Code;
	public String NameLike;
	public String StreetLike;
	public String CityLike;
	public String ContactNameLike;
	/**
	 * typeId, segmentId, chainId and networkId each pick a hierarchy node. getFilter loads that
	 * node and matches rows whose hierarchy_path starts with the node's path, so child nodes match
	 * too.
	 */
	public UUID typeId;
	public UUID segmentId;
	public UUID chainId;
	public UUID districtId;
	/**
	 * When Setting.getCustomerAssignedDistributorsEnabled() is true and this is set, a customer
	 * matches either by its own distributor_id or by a CustomerAssignedDistributor row with this
	 * id; otherwise only distributor_id is compared.
	 */
	public UUID distributorId;
	public UUID networkId;


	/**
	 * reset(true) leaves this null, and reset(false) sets it to DEFAULT_STATES.
	 */
	public List<CustomerState> states;
	/**
	 * Null skips the clause. Otherwise the CustomerOptimization subquery gets a final flag of
	 * false when this is true and true when it is false, the same flag notSubscribedSkuId always
	 * passes as true.
	 */
	public Boolean AfterFrequency;
	public Boolean IsWholesale;
	/**
	 * Tested against org units flagged is_for_current_user through the customer's area_id, with
	 * the final subquery flag inverted as for AfterFrequency.
	 */
	public Boolean OwnArea;
	/**
	 * Matched with the pattern "%s%%"; read as a format string, the value 123 becomes 123%, a
	 * prefix match on ico.
	 */
	public String IcoRightLike;
	/**
	 * Matches the customer's own area_id or any CustomerArea row for the customer in state Active
	 * with this area.
	 */
	public UUID areaId;
	/**
	 * A customer matches when any of its CustomerEntityTag rows carries one of these tag ids.
	 */
	public List<UUID> entityTagIds;
	public List<UUID> relationIds;
	/**
	 * Initialised from preferences when the object is built; a null value adds no sorting clause.
	 */
	public CustomerSortingMode sortingMode = getDefaultSorting();
	public UUID scenarioId;

	public String Ico;

	public UUID inventoryId;

	/**
	 * Used only together with serverEntityName; if either is null, no scope clause is added.
	 */
	public UUID entityId;
	public String serverEntityName;

	/**
	 * Always compared with row_full_content_loaded, so leaving this null still emits that clause.
	 */
	public Boolean rowFullContentLoaded = true;
	/**
	 * When true, getFilter adds an id column clause and a FROM tblCustomer clause.
	 */
	public boolean onlyId = false;

	public List<LocationSourceType> locationSources;
	public List<UUID> volumeCategoryIds;

	/**
	 * Both SKU ids select an active store-check catalogue of the customer that is valid today and
	 * holds an active, valid-today item for the SKU. Only the not-subscribed variant passes the
	 * final flag true.
	 */
	public UUID subscribedSkuId;
	public UUID notSubscribedSkuId;
	/**
	 * Works with plannedDay, which defaults to the day the object is built. updateProperties and
	 * reset leave both as they are.
	 */
	public Boolean isPlannedFroDay;
	public SfaDate plannedDay = SfaDate.getToday();

	/**
	 * Adds its own clauses() to getFilter and takes part in isEmpty; a null value would throw in
	 * both.
	 */
	public CustomerQuestionResultFilter questionResult = new CustomerQuestionResultFilter.All();
	/**
	 * Defaulted from preferences at construction; updateProperties and reset do not touch it.
	 */
	public ActivityAreaMode activityAreaMode = SfaPreferences.getDefaultActivityAreaMode();

	/**
	 * reset(false) assigns this very list to states, so both refer to one object. isEmpty(false)
	 * compares states against it by size and content.
	 */
	public static List<CustomerState> DEFAULT_STATES = new ArrayList<CustomerState>(Arrays.asList(
			CustomerState.NEW,
			CustomerState.ACTIVE,
			CustomerState.UNDECIDED,
			CustomerState.POTENTIAL));

	/**
	 * reset assigns this same list, and isEmpty requires locationSources to hold exactly these six
	 * values.
	 */
	public static List<LocationSourceType> DEFAULT_LOCATION_SOURCES = new ArrayList<LocationSourceType>(Arrays.asList(
			LocationSourceType.NOT_SET,
			LocationSourceType.GPS,
			LocationSourceType.NETWORK,
			LocationSourceType.MANUAL,
			LocationSourceType.GEOCODING,
			LocationSourceType.UNKNOWN
			));

	/**
	 * Builds the clause array from the current fields; DAO lookups and User.getCurrent() run on
	 * every call. Any exception is logged and rethrown wrapped in a RuntimeException.
	 */
	@Override
	public IClause[] getFilter(){
		try {
			// Taken once so every SKU validity check in this call compares against the same date.
			SfaDate today = SfaDate.getToday();
			// Keeps customers with a non-null visit_frequency and checks CustomerOptimization for
			// a last activity date older than that many days. With visit_frequency 14 the raw SQL
			// compares against datetime('now', '-14 days').
			AndFilter afterFrequencyFilter = AfterFrequency == null ? null : new AndFilter(
					new NullableFilter("visit_frequency", false),
					new SubQueryFilter<CustomerOptimization>(
							"id",
							SfaApp.getInstance().getDao(CustomerOptimization.class).getDbDao(),
							"customer_id",
							new FilterClause[]{
									new IsNotNullFilter("last_activity_date_for_list"),
									new RawFilter("last_activity_date_for_list < datetime('now', '-' || visit_frequency || ' days')")
							},
							AfterFrequency ? false : true));

			// Looks for PLANNED activities on plannedDay that have a customer and were planned or
			// performed by the current user, or lie in any area of the current user.
			SubQueryFilter<ActivitySfa> plannedFilter = isPlannedFroDay == null ? null : new SubQueryFilter<ActivitySfa>(
					"id",
					SfaApp.getInstance().getDao(ActivitySfa.class).getDbDao(),
					"customer_id",
					new FilterClause[]{
							new EqualFilter("realization_date", plannedDay),
							new EqualFilter("state", ActivityState.PLANNED),
							new NullableFilter("customer_id", false),
							new OrFilter(
									new EqualFilter("planned_by_id", User.getCurrent().getId()),
									new EqualFilter("performed_by_id", User.getCurrent().getId()),
									new InFilter("area_id", new ListOf<>(new Mapped<>(SfaEntity::getId, new AreasForCurrentUser()))))
					},
					isPlannedFroDay ? false : true);
			// Order matters only for the first entries: base clauses, then the optional column and
			// FROM clauses. row_is_allowed = true is always added, and criteria that are unset
			// contribute null entries.
			return new IClause[] {
					new ClauseCollection(super.getFilter()),
					onlyId ? new ColumnClause("id") : null,
					onlyId ? new FromClause("tblCustomer") : null,
					new EqualFilter("row_is_allowed", true),
					new EqualFilter("row_full_content_loaded", rowFullContentLoaded),
					new LikeFilter("code", Code),
					new FullTextFilter("name", NameLike),
					new FullTextFilter("street", StreetLike),
					new FullTextFilter("city", CityLike),
					new FullTextFilter("contact_name", ContactNameLike),
					new InFilter("state", states),
					Setting.getCustomerAssignedDistributorsEnabled() && distributorId != null ? new OrFilter(
							new EqualFilter("distributor_id", distributorId),
							new SubQueryFilter<CustomerAssignedDistributor>(
									"id",
									SfaApp.getInstance().getDao(CustomerAssignedDistributor.class).getDbDao(),
									"customer_id",
									new FilterClause[]{
											new EqualFilter("customer_distributor_id", distributorId)
									})) : new EqualFilter("distributor_id", distributorId),
					new EqualFilter("district_id", districtId),
					new EqualFilter("is_wholesaler", IsWholesale),
					new LikeFilter("ico", IcoRightLike, "%s%%"),
					new EqualFilter("ico", Ico),
					typeId == null ? null : new SubQueryFilter<CustomerType>(
							"type_id",
							SfaApp.getInstance().getDao(CustomerType.class).getDbDao(),
							"id",
							new FilterClause[]{
									new LikeFilter("hierarchy_path", SfaApp.getInstance().getDao(CustomerType.class).load(typeId).getHierarchyPath(), "%s%%")
							}),
					segmentId == null ? null : new SubQueryFilter<CustomerSegment>(
							"segment_id",
							SfaApp.getInstance().getDao(CustomerSegment.class).getDbDao(),
							"id",
							new FilterClause[]{
									new LikeFilter("hierarchy_path", SfaApp.getInstance().getDao(CustomerSegment.class).load(segmentId).getHierarchyPath(), "%s%%")
							}),
					chainId == null ? null : new SubQueryFilter<CustomerChain>(
							"chain_id",
							SfaApp.getInstance().getDao(CustomerChain.class).getDbDao(),
							"id",
							new FilterClause[]{
									new LikeFilter("hierarchy_path", SfaApp.getInstance().getDao(CustomerChain.class).load(chainId).getHierarchyPath(), "%s%%")
							}),
					networkId == null ? null : new SubQueryFilter<CustomerNetwork>(
							"network_id",
							SfaApp.getInstance().getDao(CustomerNetwork.class).getDbDao(),
							"id",
							new FilterClause[]{
									new LikeFilter("hierarchy_path", SfaApp.getInstance().getDao(CustomerNetwork.class).load(networkId).getHierarchyPath(), "%s%%")
							}),
					areaId == null ? null : new OrFilter(
							new EqualFilter("area_id", areaId),
							new SubQueryFilter<CustomerArea>(
									"id",
									SfaApp.getInstance().getDao(CustomerArea.class).getDbDao(),
									"customer_uid",
									new FilterClause[]{
											new EqualFilter("state", EntityState.Active),
											new EqualFilter("area_uid", areaId)
									}
									)
							),
					OwnArea == null ? null: new SubQueryFilter<OrgUnit>(
							"area_id",
							SfaApp.getInstance().getDao(OrgUnit.class).getDbDao(),
							"id",
							new FilterClause[] {
									new EqualFilter("is_for_current_user", true),
							},
							OwnArea ? false : true),
					scenarioId == null ? null : new CustomerScopeDefinitionFilterClause(
							SfaApp.getInstance().getServerType(Scenario.class),
							new EqualFilter("owner_id",scenarioId)
							),
					inventoryId == null ? null : new CustomerScopeDefinitionFilterClause(
							SfaApp.getInstance().getServerType(Inventory.class),
							new EqualFilter("owner_id",inventoryId)
							),
					(entityId == null || serverEntityName == null) ? null : new CustomerScopeDefinitionFilterClause(
							serverEntityName,
							new EqualFilter("owner_id",entityId)
							),
					entityTagIds == null ? null : new SubQueryFilter<CustomerEntityTag>(
							"id",
							SfaApp.getInstance().getDao(CustomerEntityTag.class).getDbDao(),
							"customer_id",
							new FilterClause[]{
									new InFilter("entity_tag_id", entityTagIds)
							}),
					new InFilter("customer_relation_id", relationIds),
					new InFilter("location_source", locationSources),
					plannedFilter,
					afterFrequencyFilter,
					new InFilter("volume_category_id", volumeCategoryIds),
					subscribedSkuId == null ? null : new SubQueryFilter<SkuCatalogue>(
							"id",
							SfaApp.getInstance().getDao(SkuCatalogue.class).getDbDao(),
							"main_customer_id",
							new FilterClause[] {
									new EqualFilter("state", EntityState.Active),
									new EqualFilter("type", SkuCatalogueType.DETERMINED_BY_STORE_CHECK),
									new OrFilter(
											new LessThanOrEqualFilter("valid_from", today),
											new IsNullFilter("valid_from")
											),
									new OrFilter(
											new GreaterThanOrEqualFilter("valid_to", today),
											new IsNullFilter("valid_to")
											),
									new SubQueryFilter<SkuCatalogueItem>(
											"id",
											SfaApp.getInstance().getDao(SkuCatalogueItem.class).getDbDao(),
											"sku_catalogue_id",
											new FilterClause[] {
													new EqualFilter("sku_id", subscribedSkuId),
													new EqualFilter("state", EntityState.Active),
													new OrFilter(
															new LessThanOrEqualFilter("valid_from", today),
															new IsNullFilter("valid_from")
															),
													new OrFilter(
															new GreaterThanOrEqualFilter("valid_to", today),
															new IsNullFilter("valid_to")
															),
											}
											)
							}),
					notSubscribedSkuId == null ? null : new SubQueryFilter<SkuCatalogue>(
							"id",
							SfaApp.getInstance().getDao(SkuCatalogue.class).getDbDao(),
							"main_customer_id",
							new FilterClause[] {
									new EqualFilter("state", EntityState.Active),
									new EqualFilter("type", SkuCatalogueType.DETERMINED_BY_STORE_CHECK),
									new OrFilter(
											new LessThanOrEqualFilter("valid_from", today),
											new IsNullFilter("valid_from")
											),
									new OrFilter(
											new GreaterThanOrEqualFilter("valid_to", today),
											new IsNullFilter("valid_to")
											),
									new SubQueryFilter<SkuCatalogueItem>(
											"id",
											SfaApp.getInstance().getDao(SkuCatalogueItem.class).getDbDao(),
											"sku_catalogue_id",
											new FilterClause[] {
													new EqualFilter("sku_id", notSubscribedSkuId),
													new EqualFilter("state", EntityState.Active),
													new OrFilter(
															new LessThanOrEqualFilter("valid_from", today),
															new IsNullFilter("valid_from")
															),
													new OrFilter(
															new GreaterThanOrEqualFilter("valid_to", today),
															new IsNullFilter("valid_to")
															)
											}
											),
							},

							true),
							questionResult.clauses(),
							sortingMode == null ? null : sortingMode.getClause()
			};


		} catch (Exception e) {
			// Logged here before wrapping, so callers only ever see an unchecked exception.
			LogMessage.logException(e);
			throw new RuntimeException(e);
		}
	}


	/**
	 * Copies field references, so lists and questionResult end up shared between both filters;
	 * isPlannedFroDay, plannedDay and activityAreaMode are not copied.
	 */
	public void updateProperties(CustomerFilter filter){
		updateProperties(
				filter.Code,
				filter.NameLike,
				filter.StreetLike,
				filter.CityLike,
				filter.ContactNameLike,
				filter.typeId,
				filter.segmentId,
				filter.chainId,
				filter.networkId,
				filter.distributorId,
				filter.states,
				filter.AfterFrequency,
				filter.IsWholesale,
				filter.OwnArea,
				filter.IcoRightLike,
				filter.areaId,
				filter.districtId,
				filter.entityTagIds,
				filter.relationIds,
				filter.sortingMode,
				filter.scenarioId,
				filter.Ico,
				filter.inventoryId,
				filter.entityId,
				filter.serverEntityName,
				filter.rowFullContentLoaded,
				filter.onlyId,
				filter.locationSources,
				filter.volumeCategoryIds,
				filter.subscribedSkuId,
				filter.notSubscribedSkuId,
				filter.questionResult);
	}

	/**
	 * showAll picks between no state restriction (null) and DEFAULT_STATES. Sorting is re-read
	 * from preferences and a fresh All question-result filter is created, so the result passes
	 * isEmpty(showAll) given an empty All.
	 */
	public void reset(boolean showAll){
		updateProperties(
				null,//Code,
				null,//NameLike,
				null,//StreetLike,
				null,//CityLike,
				null,//ContactNameLike,
				null,//typeId,
				null,//segmentId,
				null,//chainId,
				null,//networkId,
				null,//distributorId,
				showAll ? null : DEFAULT_STATES,//states,
				null,//AfterFrequency,
				null,//IsWholesale,
				null,//OwnArea,
				null,//IcoRightLike,
				null,//areaId,
				null,//districtId,
				null,//entityTagIds,
				null,//relationIds,
				getDefaultSorting(),//sortingMode,
				null,//scenarioId,
				null,//Ico,
				null,//inventoryId,
				null,//entityId
				null,//serverEntityName
				true,//rowFullContentLoaded
				false,//onlyId
				DEFAULT_LOCATION_SOURCES,//locationSources
				null,//volumeCategoryIds
				null,//subscribedSkuId
				null,//notSubscribedSkuId
				new CustomerQuestionResultFilter.All()
		);

	}

	/**
	 * Arguments are positional and their order differs from the field order: networkId comes
	 * before distributorId, and areaId before districtId. Every caller must follow this signature
	 * exactly, since swapped UUIDs still compile.
	 */
	public void updateProperties(String code, String nameLike, String streetLike, String cityLike, String contactNameLike, UUID typeId, UUID segmentId, UUID chainId, UUID networkId, UUID distributorId, List<CustomerState> states, Boolean afterFrequency, Boolean isWholesale, Boolean ownArea, String icoRightLike, UUID areaId, UUID districtId, List<UUID> entityTagIds, List<UUID> relationIds, CustomerSortingMode sortingMode, UUID scenarioId, String ico, UUID inventoryId, UUID entityId, String serverEntityName, Boolean rowFullContentLoaded, boolean onlyId, List<LocationSourceType> locationSources, List<UUID> volumeCategoryIds, UUID subscribedSkuId, UUID notSubscribedSkuId, CustomerQuestionResultFilter questionResult) {
		this.Code = code;
		this.NameLike = nameLike;
		this.StreetLike = streetLike;
		this.CityLike = cityLike;
		this.ContactNameLike = contactNameLike;
		this.typeId = typeId;
		this.segmentId = segmentId;
		this.chainId = chainId;
		this.networkId = networkId;
		this.distributorId = distributorId;
		this.states = states;
		this.AfterFrequency = afterFrequency;
		this.IsWholesale = isWholesale;
		this.OwnArea = ownArea;
		this.IcoRightLike = icoRightLike;
		this.areaId = areaId;
		this.districtId = districtId;
		this.entityTagIds = entityTagIds;
		this.relationIds = relationIds;
		this.sortingMode = sortingMode;
		this.scenarioId = scenarioId;
		this.Ico = ico;
		this.inventoryId = inventoryId;
		this.entityId = entityId;
		this.serverEntityName = serverEntityName;
		this.rowFullContentLoaded = rowFullContentLoaded;
		this.onlyId = onlyId;
		this.locationSources = locationSources;
		this.volumeCategoryIds = volumeCategoryIds;
		this.subscribedSkuId = subscribedSkuId;
		this.notSubscribedSkuId = notSubscribedSkuId;
		this.questionResult = questionResult;
	}

	/**
	 * True when every checked criterion is at its no-filter value. With includingStatesExt true,
	 * states must be null or empty; with false, it must have DEFAULT_STATES' size and contain all
	 * of them, so [POTENTIAL, NEW, ACTIVE, UNDECIDED] passes but [NEW, NEW, ACTIVE, UNDECIDED]
	 * fails on POTENTIAL. A null locationSources makes the result false.
	 */
	public boolean isEmpty(boolean includingStatesExt) {
		try {
			return TextUtils.isEmpty(Code)
					&& TextUtils.isEmpty(NameLike)
					&& TextUtils.isEmpty(StreetLike)
					&& TextUtils.isEmpty(CityLike)
					&& TextUtils.isEmpty(ContactNameLike)
					&& typeId == null
					&& segmentId == null
					&& chainId == null
					&& networkId == null
					&& distributorId == null
					&& (includingStatesExt
							? states == null || states.size() == 0
							: states != null && states.size() == DEFAULT_STATES.size() && states.containsAll(DEFAULT_STATES))
					&& AfterFrequency == null
					&& IsWholesale == null
					&& OwnArea == null
					&& districtId == null
					&& TextUtils.isEmpty(IcoRightLike)
					&& areaId == null
					&& (entityTagIds == null || entityTagIds.size() == 0)
					&& (relationIds == null || relationIds.size() == 0)
					&& locationSources != null && locationSources.size() == DEFAULT_LOCATION_SOURCES.size() && locationSources.containsAll(DEFAULT_LOCATION_SOURCES)
					&& (volumeCategoryIds == null || volumeCategoryIds.size() == 0)
					&& subscribedSkuId == null
					&& notSubscribedSkuId == null
					&& this.questionResult.isEmpty()
			;

		} catch (Exception e) {
			// A null questionResult ends up here as a NullPointerException, logged and wrapped.
			LogMessage.logException(e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Reads preferences on every call; used both by the field initializer and by reset.
	 */
	public static CustomerSortingMode getDefaultSorting() {
		return SfaPreferences.getDefaultCustomerSorting();
	}

}
