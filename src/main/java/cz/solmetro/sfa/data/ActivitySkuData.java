/*
 * Holds one activity SKU row: the result of checking a single product within a store check of a
 * visit, plus read-only SKU, category, unit and shelf-state details copied from joined tables for
 * display. getByActivityStoreCheck builds the rows from one joined query. After that, each mutator
 * writes the new value to the matching public field and to the ActivitySku entity loaded through
 * the DAO by getEntity, and often reads it back so field and entity agree. Completion and
 * mandatory checks compare the fields with the StoreCheck settings, and the ordering methods pick
 * the SKU to order, find the matching order of the activity and cache its item. Shelf state codes
 * are cached in a static map shared by all instances.
 */
package cz.solmetro.sfa.data;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.SelectCommand;
import cz.solmetro.amber.dao.WhereClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.CursorUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivitySku;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.ActivityStoreCheck;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.OrderType;
import cz.solmetro.sfa.entities.ShelfStateType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuCatalogueType;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.entities.base.ActivitySkuCollectionBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ActivitySkuData {

	private boolean isInAction;
	/**
	 * Set to the anyStep argument of the last uncached getOrderItem call; once true, getOrderItem
	 * returns _orderItem without a new lookup until resetOrderItem clears it.
	 */
	private boolean _orderItemScanned = false;
	/**
	 * Cached order item for this row's ordering SKU, filled by getOrderItem or setOrderItem; it
	 * may stay null when no order or item exists.
	 */
	private OrderItem _orderItem = null;
	/**
	 * Lazily chosen by getSkuForOrderId and kept for the life of the object; resetOrderItem does
	 * not clear it.
	 */
	private UUID _skuForOrderId = null;
	/**
	 * Filled on the first getHistory call and reused afterwards.
	 */
	private List<ActivitySkuHistory> _history = null;
	/**
	 * Null until getCountOfOOS first runs; after that the count, including zero, is reused.
	 */
	private Integer _countOfOOS = null;

	/**
	 * Tenant passed to the DAO load in getEntity and to the database lookup in
	 * getByActivityStoreCheck.
	 */
	public final ITenant tenant;

	public final UUID id;

	public final UUID skuId;

	public final UUID activityId;

	/**
	 * Kept in step with shelfStateCode by setShelfState, switchPresent and updateActivitySku.
	 */
	public UUID shelfStateId;

	public UUID originalShelfStateId;

	public Double priceCheck;

	public Boolean isPresent;

	public Integer stockAmount;

	public Date expirationDate;

	public Integer faces;

	public EntityState state;

	public Integer shelfShare;

	public Boolean isShelfShareFulfilled;

	public Boolean isExposed;

	public Boolean isInMenu;

	public Integer shelfPosition;

	public Double pricePromoCheck;

	public SfaDecimal salesVolume;

	public UUID activityStoreCheckId;

	public UUID activityQuestionnaireId;

	public Integer inspectionOrdinalNumber;

	/**
	 * Display code of the current shelf state; it is an empty string, not null, when
	 * updateActivitySku or getShelfStateCode finds no shelf state.
	 */
	public String shelfStateCode;

	/**
	 * isCheckedCompletely calls isEmpty on it, so it has to be non-null whenever that method runs.
	 */
	public String comment;

	public String skuCode;

	public String skuName;

	public String skuShortName;
	
	public Double skuPricePerBasicUnit;

	public String skuCategoryHierarchyName;

	public String skuBasicUnitName;

	public Integer skuPosition;

	public UUID skuTypeId;

	public UUID skuCategoryId;

	public UUID skuBrandId;

	public UUID skuLevelId;

	/**
	 * This flag and isForTransferOrder are unboxed by canOrder and getSkuForOrderId, so both must
	 * be non-null when those run.
	 */
	public Boolean isForDirectOrder;

	public Boolean isForTransferOrder;

	/**
	 * Another SKU to order in place of this one. getSkuForOrderId uses it when this SKU is for
	 * neither direct nor transfer order, and canOrder gives false without it once the flag checks
	 * fail.
	 */
	private UUID defaultOrderingId;

	/**
	 * Compared with COMPLETED in isCheckedCompletely when activityQuestionnaireId is set;
	 * setActivityQuestionnaire updates it together with that id.
	 */
	public ActivityQuestionnaireCompletionState activityQuestionnaireCompletionState;

	/**
	 * Only assigns. The parameters follow the column order of getByActivityStoreCheck's query, so
	 * the two must change together.
	 */
	public ActivitySkuData(ITenant tenant, UUID id, UUID skuId,
			UUID activityId, UUID shelfStateId, UUID originalShelfStateId,
			Double priceCheck, Boolean isPresent, Integer stockAmount,
			Date expirationDate, Integer faces, EntityState state,
			Integer shelfShare, Boolean isShelfShareFulfilled,
			Boolean isExposed, Boolean isInMenu, Integer shelfPosition,
			Double pricePromoCheck, SfaDecimal salesVolume, String comment,
			UUID activityStoreCheckId, UUID activityQuestionnaireId, Integer inspectionOrdinalNumber,
			String shelfStateCode, String skuCode, String skuName,
			String skuShortName, Double skuPricePerBasicUnit, String skuCategoryHierarchyName,
			String skuBasicUnitName, Integer skuPosition, UUID skuTypeId,
			UUID skuCategoryId, UUID skuBrandId, UUID skuLevelId,
			Boolean isForDirectOrder, Boolean isForTransferOrder,
			UUID defaultOrderingId, ActivityQuestionnaireCompletionState activityQuestionnaireCompletionState) {

		this.tenant = tenant;

		this.id = id;
		this.skuId = skuId;
		this.activityId = activityId;
		this.shelfStateId = shelfStateId;
		this.originalShelfStateId = originalShelfStateId;
		this.priceCheck = priceCheck;
		this.isPresent = isPresent;
		this.stockAmount = stockAmount;
		this.expirationDate = expirationDate;
		this.faces = faces;
		this.state = state;
		this.shelfShare = shelfShare;
		this.isShelfShareFulfilled = isShelfShareFulfilled;
		this.isExposed = isExposed;
		this.isInMenu = isInMenu;
		this.shelfPosition = shelfPosition;
		this.pricePromoCheck = pricePromoCheck;
		this.salesVolume = salesVolume;
		this.activityStoreCheckId = activityStoreCheckId;
		this.activityQuestionnaireId = activityQuestionnaireId;
		this.inspectionOrdinalNumber = inspectionOrdinalNumber;
		this.shelfStateCode = shelfStateCode;
		this.comment = comment;
		this.skuCode = skuCode;
		this.skuName = skuName;
		this.skuShortName = skuShortName;
		this.skuPricePerBasicUnit = skuPricePerBasicUnit;
		this.skuCategoryHierarchyName = skuCategoryHierarchyName;
		this.skuBasicUnitName = skuBasicUnitName;
		this.skuPosition = skuPosition;
		this.skuTypeId = skuTypeId;
		this.skuCategoryId = skuCategoryId;
		this.skuBrandId = skuBrandId;
		this.skuLevelId = skuLevelId;
		this.isForDirectOrder = isForDirectOrder;
		this.isForTransferOrder = isForTransferOrder;
		this.defaultOrderingId = defaultOrderingId;
		this.activityQuestionnaireCompletionState = activityQuestionnaireCompletionState;
	}

	/**
	 * Loads every activity SKU row of one activity store check, whatever its entity state.
	 */
	public static List<ActivitySkuData> getByActivityStoreCheck(
			UUID activityStoreCheckId, ITenant tenant) {
		// The order of the addColumn calls fixes the cursor positions 0 to 37 read by index below;
		// inserting or moving a column shifts every later index.
		SelectCommand command = new SelectCommand();
		command.addColumn("tblActivitySku", "id", "id");
		command.addColumn("tblActivitySku", "sku_id", "sku_id");
		command.addColumn("tblActivitySku", "activity_id", "activity_id");
		command.addColumn("tblActivitySku", "shelf_state_id", "shelf_state_id");
		command.addColumn("tblActivitySku", "original_shelf_state_id",
				"original_shelf_state_id");
		command.addColumn("tblActivitySku", "price_check", "price_check");
		command.addColumn("tblActivitySku", "is_present", "is_present");
		command.addColumn("tblActivitySku", "stock_amount", "stock_amount");
		command.addColumn("tblActivitySku", "expiration_date",
				"expiration_date");
		command.addColumn("tblActivitySku", "faces", "faces");
		command.addColumn("tblActivitySku", "state", "state");
		command.addColumn("tblActivitySku", "shelf_share", "shelf_share");
		command.addColumn("tblActivitySku", "is_shelf_share_fulfilled",
				"is_shelf_shashelf_share");
		command.addColumn("tblActivitySku", "is_exposed", "is_exposed");
		command.addColumn("tblActivitySku", "is_in_menu", "is_in_menu");
		command.addColumn("tblActivitySku", "shelf_position", "shelf_position");
		command.addColumn("tblActivitySku", "price_promo_check",
				"price_promo_check");
		command.addColumn("tblActivitySku", "sales_volume", "sales_volume");
		command.addColumn("tblActivitySku", "comment", "comment");
		command.addColumn("tblActivitySku", "activity_store_check_id",
				"activity_store_check_id");
		command.addColumn("tblActivitySku", "activity_questionnaire_id",
				"activity_questionnaire_id");
		command.addColumn("tblActivitySku", "inspection_ordinal_number",
				"inspectionOrdinalNumber");
		command.addColumn("tblShelfStateType", "code", "shelf_state_code");
		command.addColumn("tblSku", "code", "sku_code");
		command.addColumn("tblSku", "name", "sku_name");
		command.addColumn("tblSku", "short_name", "sku_short_name");
		command.addColumn("tblSku", "price_per_basic_unit", "sku_price_per_basic_unit");
		command.addColumn("tblSkuCategory", "hierarchy_name",
				"category_hierarchy_name");
		command.addColumn("tblSkuPackageUnit", "name", "basic_unit_name");
		command.addColumn("tblSku", "position", "sku_position");

		command.addColumn("tblSku", "type_id", "sku_type_id");
		command.addColumn("tblSku", "category_id", "sku_category_id");
		command.addColumn("tblSku", "brand_id", "sku_brand_id");
		command.addColumn("tblSku", "hierarchy_level_id", "sku_level_id");

		command.addColumn("tblSku", "is_for_direct_order", "is_for_direct_order");
		command.addColumn("tblSku", "is_for_transfer_order", "is_for_transfer_order");
		command.addColumn("tblSku", "default_ordering_id", "default_ordering_id");

		command.addColumn("tblActivityQuestionnaire", "completion_state", "completion_state");

		// tblSku is inner joined, so a row whose SKU is missing is dropped. The other tables are
		// left joined, so a missing shelf state, unit, category or questionnaire gives null
		// columns instead.
		command.addJoin("tblActivitySku");
		command.addJoin("tblSku", "id", "tblActivitySku", "sku_id");
		command.addLeftJoin("tblShelfStateType",
				"id",
				"tblActivitySku",
				"shelf_state_id");
		command.addLeftJoin("tblSkuPackageUnit",
				"id",
				"tblSku",
				"basic_unit_id");
		command.addLeftJoin("tblSkuCategory", "id", "tblSku", "category_id");
		command.addLeftJoin("tblActivityQuestionnaire",
				"id",
				"tblActivitySku",
				"activity_questionnaire_id");

		command.addWhere("tblActivitySku",
				"activity_store_check_id",
				WhereClause.Operator.EQUAL,
				activityStoreCheckId);

		List<ActivitySkuData> items = new ArrayList<ActivitySkuData>();

		String query = command.createQuery();

		SQLiteDatabase db = DbAdapter.getInstance().getDb(tenant)
				.getReadableDatabase();

		// No selection arguments are passed, so the store check id has to be carried in the text
		// built by createQuery.
		Cursor cursor = db.rawQuery(query, new String[0]);

		// The finally block also closes the cursor when a row fails to convert, and the loop stops
		// at the first such row.
		try {
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			try {
				// Positions map one to one onto constructor parameters: for example, position 12
				// is is_shelf_share_fulfilled read as a Boolean, position 22 is the shelf state
				// code from the left join, and position 37 is the questionnaire completion state
				// read as an enum.
				ActivitySkuData item = new ActivitySkuData(tenant, CursorUtils
						.getUUID(cursor, 0, false), CursorUtils.getUUID(cursor, 1, false),
						CursorUtils.getUUID(cursor, 2, false), CursorUtils.getUUID(
								cursor, 3, true), CursorUtils.getUUID(cursor,
								4, true), CursorUtils.getDouble(cursor, 5, true),
						CursorUtils.getBoolean(cursor, 6, true), CursorUtils
								.getInteger(cursor, 7, true), CursorUtils
								.getDate(cursor, 8, true), CursorUtils
								.getInteger(cursor, 9, true), CursorUtils
								.getEnum(cursor, 10, false, EntityState.class), CursorUtils
								.getInteger(cursor, 11, true), CursorUtils
								.getBoolean(cursor, 12, true), CursorUtils
								.getBoolean(cursor, 13, true), CursorUtils
								.getBoolean(cursor, 14, true), CursorUtils
								.getInteger(cursor, 15, true), CursorUtils
								.getDouble(cursor, 16, true), CursorUtils
								.getSfaDecimal(cursor, 17, true), CursorUtils
								.getString(cursor, 18, false), CursorUtils.getUUID(
								cursor, 19, true), CursorUtils.getUUID(cursor,
								20, true),
						CursorUtils.getInteger(cursor, 21, true),
						CursorUtils.getString(cursor, 22, true), CursorUtils
								.getString(cursor, 23, false), CursorUtils.getString(
								cursor, 24, false), CursorUtils.getString(cursor, 25, false),
						CursorUtils.getDouble(cursor, 26, false),
						CursorUtils.getString(cursor, 27, true), CursorUtils
								.getString(cursor, 28, false), CursorUtils.getInteger(
								cursor, 29, true),

						CursorUtils.getUUID(cursor, 30, false), CursorUtils.getUUID(
								cursor, 31, true), CursorUtils.getUUID(cursor,
								32, true), CursorUtils.getUUID(cursor, 33, true),

						CursorUtils.getBoolean(cursor, 34, false), CursorUtils.getBoolean(
								cursor, 35, false),
						
						CursorUtils.getUUID(cursor, 36, true),

						CursorUtils.getEnum(cursor, 37, true,
								ActivityQuestionnaireCompletionState.class));

				items.add(item);

			} catch (SfaException e) {
				// A conversion error becomes the unchecked Android SQLException, so callers get no
				// partial list and need not declare SfaException.
				throw new SQLException(e.getMessage());
			}

			cursor.moveToNext();
		}
		} finally {
			cursor.close();
		}
		return items;
	}

	/**
	 * Nothing is cached here: every call goes to the DAO's load with this id and tenant, and the
	 * other methods call it once for each field they touch.
	 */
	public ActivitySku getEntity() {
		return SfaApp.getInstance().getDao(ActivitySku.class)
				.load(this.id, tenant);
	}

	/**
	 * Saves whatever getEntity returns at this moment.
	 */
	public void save() {
		SfaApp.getInstance().getDao(ActivitySku.class).save(getEntity());
	}

	/**
	 * Updates the cached id and code before the entity; unlike updateActivitySku, this method does
	 * not accept a null shelfState.
	 */
	public void setShelfState(ShelfStateType shelfState) {

		this.shelfStateId = shelfState.getId();
		this.shelfStateCode = shelfState.getCode();

		getEntity().setShelfState(shelfState);
	}

	/**
	 * Sets the original and the current shelf state to the same type. isPresent is taken from the
	 * type and assigned to the field directly, without going through the entity as setIsPresent
	 * does.
	 */
	public void setOriginalShelfState(ShelfStateType originalShelfState) {

		this.originalShelfStateId = originalShelfState.getId();
		setShelfState(originalShelfState);
		this.isPresent = originalShelfState.isPresent();

		getEntity().setOriginalShelfState(originalShelfState);
	}

	/**
	 * Gives a three-way answer: null when nothing has been entered yet, true when the row holds
	 * every value its store check collects, false otherwise. Example: with a store check
	 * collecting presence and faces, isPresent true and faces null gives false, while isPresent
	 * false gives true whatever faces holds.
	 */
	public Boolean isCheckedCompletely() {

		// When every measured field is empty and the comment is blank, the row is untouched, so
		// the store check settings are not even loaded.
		if (this.isPresent == null && this.faces == null
				&& this.isExposed == null && this.isInMenu == null
				&& this.isShelfShareFulfilled == null
				&& this.priceCheck == null && this.pricePromoCheck == null && this.shelfPosition == null
				&& this.shelfShare == null && this.stockAmount == null
				&& this.activityQuestionnaireId == null && this.salesVolume == null
				&& this.comment.isEmpty()) {
			return null;
		}

		StoreCheck storeCheck = getActivityStoreCheck().getStoreCheck();

		// A product recorded as absent needs no further values, so this returns before any other
		// collected field is checked.
		if (storeCheck.getCollectPresence()) {
			if (this.isPresent != null && this.isPresent == false) {
				return true;
			}
		}

		// Each branch tests one field the store check collects, and the first missing one decides
		// false. The questionnaire branch is reached only when all earlier collected fields are
		// filled.
		if (storeCheck.getCollectPresence() && this.isPresent == null) {
			return false;
		} else if (storeCheck.getCollectFaces() && this.faces == null) {
			return false;
		} else if (storeCheck.getCollectIsExposed() && this.isExposed == null) {
			return false;
		} else if (storeCheck.getCollectIsInMenu() && this.isInMenu == null) {
			return false;
		} else if (storeCheck.getCollectIsShelfShareFulfilled()
				&& this.isShelfShareFulfilled == null) {
			return false;
		} else if (storeCheck.getCollectPresence() && this.isPresent == null) {
			return false;
		} else if (storeCheck.getCollectPriceCheck() && this.priceCheck == null) {
			return false;
		} else if (storeCheck.getCollectPricePromoCheck()
				&& this.pricePromoCheck == null) {
			return false;
		} else if (storeCheck.getCollectShelfPosition()
				&& this.shelfPosition == null) {
			return false;
		} else if (storeCheck.getCollectShelfShare() && this.shelfShare == null) {
			return false;
		} else if (storeCheck.getCollectStockAmount()
				&& this.stockAmount == null) {
			return false;
		} else if (storeCheck.getQuestionnaireId() != null && storeCheck.getQuestionnaire().isMandatory()) {
			// With no questionnaire answer yet, the result rests only on canBeAnswered for this
			// activity, store check and SKU.
			if (this.activityQuestionnaireId == null) {
				// if questionnaire is not available and store check is mandatory, activitySku is completed
				return !storeCheck.getQuestionnaire().canBeAnswered(getActivityStoreCheck().getActivity(), storeCheck, this.skuId);
			} else if (this.activityQuestionnaireId != null && !(this.activityQuestionnaireCompletionState.equals(ActivityQuestionnaireCompletionState.COMPLETED))) {
				// Reached for a started questionnaire that is not COMPLETED; a completed one falls
				// through to the sales volume and comment checks below.
				return false;
			}
		}
		// These checks come after the questionnaire, so a completed questionnaire still leaves
		// sales volume and comment required when collected.
		if (storeCheck.getCollectSalesVolume()
				&& this.salesVolume == null) {
			return false;
		} else if (storeCheck.getCollectComment() && this.comment.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * True only when the store check is mandatory and, if it limits the mandatory check to SKU
	 * catalogue types, this row's SKU passes that filter for the store check's customer.
	 */
	public boolean isMandatory() {
		boolean result = false;

		if (!getActivityStoreCheck().getStoreCheck().getIsMandatory()) {
			return result;
		}

		if (getActivityStoreCheck().getStoreCheck()
				.getIsMandatoryCheckRestrictedToSkuCatalogueTypes()) {
			List<SkuCatalogueType> skuCatalogueTypes = getActivityStoreCheck()
					.getStoreCheck()
					.getMandatoryCheckRestrictedToSkuCatalogueTypes();

			// The single SKU is wrapped in a list because the shared filter works on collections;
			// a non-empty result means the SKU belongs to one of the types.
			List<Sku> sourceCollection = new ArrayList<Sku>();
			sourceCollection.add(getEntity().getSku());

			List<Sku> outCollection = sourceCollection;
			// A null or empty type list leaves the list unchanged, so the SKU counts as mandatory.
			if (skuCatalogueTypes != null && skuCatalogueTypes.size() > 0) {
				outCollection = ActivitySkuCollectionBase
						.RestrictSkusBySkuCatalogueTypes(
								sourceCollection,
								skuCatalogueTypes,
								getActivityStoreCheck()
										.getCustomer());
			}

			result = outCollection.size() > 0;
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Loads through the DAO by activityStoreCheckId without the tenant; callers such as
	 * isMandatory call it again at each step.
	 */
	public ActivityStoreCheck getActivityStoreCheck() {
		return SfaApp.getInstance()
				.getDao(ActivityStoreCheck.class).load(this.activityStoreCheckId);
	}

	/**
	 * Lets the entity toggle presence, then copies presence and shelf state id back so the fields
	 * match the entity, and refreshes the code through the static cache.
	 */
	public void switchPresent() {
		this.getEntity().switchPresent();
		this.isPresent = this.getEntity().getIsPresent();
		this.shelfStateId = this.getEntity().getShelfStateId();
		this.shelfStateCode = ActivitySkuData.getShelfStateCode(shelfStateId);
	}

	/**
	 * Works like switchPresent(), but the caller gives the target value.
	 */
	public void switchPresent(Boolean isPresent) {
		this.getEntity().switchPresent(isPresent);
		this.isPresent = this.getEntity().getIsPresent();
		this.shelfStateId = this.getEntity().getShelfStateId();
		this.shelfStateCode = ActivitySkuData.getShelfStateCode(shelfStateId);
	}

	/**
	 * The field is read back from the entity after the toggle rather than negated here;
	 * switchIsInMenu does the same.
	 */
	public void switchIsExposed() {
		this.getEntity().switchIsExposed();
		this.isExposed = this.getEntity().getIsExposed();
	}

	public void switchIsInMenu() {
		this.getEntity().switchIsInMenu();
		this.isInMenu = this.getEntity().getIsInMenu();
	}

	/**
	 * Writes every value from an edit to the field and to the entity. A null shelfState clears the
	 * id, sets the code to an empty string and presence to null; otherwise presence follows the
	 * shelf state type.
	 */
	public void updateActivitySku(Double priceCheck, ShelfStateType shelfState,
			Integer faces, Integer stockAmount, Integer shelfShare,
			Boolean isShelfShareFulfilled, Boolean isExposed, Boolean isInMenu,
			Integer shelfPosition, Double pricePromoCheck,
			SfaDecimal salesVolume, String comment) {
		this.priceCheck = priceCheck;
		this.getEntity().setPriceCheck(priceCheck);

		this.shelfStateId = shelfState == null ? null : shelfState.getId();
		this.shelfStateCode = shelfState == null ? ""
				: shelfState.getCode();
		this.getEntity().setShelfState(shelfState);

		// Presence goes through setIsPresent, so the field is read back from the entity after the
		// shelf state has been set on it.
		this.setIsPresent(shelfState == null ? null : shelfState.isPresent());

		this.faces = faces;
		this.getEntity().setFaces(faces);

		this.stockAmount = stockAmount;
		this.getEntity().setStockAmount(stockAmount);

		this.shelfShare = shelfShare;
		this.getEntity().setShelfShare(shelfShare);

		this.isShelfShareFulfilled = isShelfShareFulfilled;
		this.getEntity().setIsShelfShareFulfilled(isShelfShareFulfilled);

		this.isExposed = isExposed;
		this.getEntity().setIsExposed(isExposed);

		this.isInMenu = isInMenu;
		this.getEntity().setIsInMenu(isInMenu);

		this.shelfPosition = shelfPosition;
		this.getEntity().setShelfPosition(shelfPosition);

		this.pricePromoCheck = pricePromoCheck;
		this.getEntity().setPricePromoCheck(pricePromoCheck);

		this.salesVolume = salesVolume;
		this.getEntity().setSalesVolume(salesVolume);

		this.comment = comment;
		this.getEntity().setComment(comment);
	}

	/**
	 * Returns true only for sale-type SKUs. Example: a SKU for transfer order at a customer
	 * allowing transfer orders gives true at once. If that customer allows only direct orders, the
	 * answer falls to the default ordering check and then to the entity's order rule.
	 */
	public boolean canOrder(Customer customer) {
		// skuTypeId is dereferenced here, so it must be non-null.
		if (!this.skuTypeId.equals(SkuType.SaleTypeUid)) {
			return false;
		}
		if (
			   (this.isForDirectOrder && customer.getIsDirectOrderAllowed())
		    || (this.isForTransferOrder && customer.getIsTransferOrderAllowed())
		) {
			return true;
		}
		if (this.defaultOrderingId == null) {
			return false;
		}

		return getEntity().canOrder();	// check order rule for currentSku
	}

	/**
	 * Until a call with anyStep true has run, every call looks the order up again. After that, the
	 * cached item, even null, is returned until resetOrderItem. If no order is found, _orderItem
	 * keeps its earlier value.
	 */
	public OrderItem getOrderItem(ActivitySfa activity, boolean anyStep) throws Exception {
		if (_orderItemScanned == false) {
			_orderItemScanned = anyStep;
			Order order = getOrderForSku(activity, anyStep);
			if (order != null) {
				// The item is looked up by the ordering SKU, which may be the default ordering SKU
				// rather than this row's SKU.
				_orderItem = order.getItemCollection().getBySku(getSkuForOrderId(), null);
			}
		}
		return _orderItem;
	}

	public void setOrderItem(OrderItem orderItem) {
		_orderItem = orderItem;
	}

	/**
	 * Chooses the transfer order type when the ordering SKU is for transfer order and the customer
	 * allows transfer orders, and the direct type otherwise. The flag passed to getOrder is true
	 * only when this SKU can be ordered for the customer and anyStep is set.
	 */
	public Order getOrderForSku(ActivitySfa activity, boolean anyStep) throws Exception {
		OrderType orderType = SfaApp.getInstance().getDao(OrderType.class).load(
			getSkuForOrder().getIsForTransferOrder() && activity.getCustomer().getIsTransferOrderAllowed() ? OrderType.TransferTypeUid
			    : OrderType.DirectTypeUid
		);
		return activity.getOrder(orderType, canOrder(activity.getCustomer()) && anyStep);
	}

	/**
	 * The first call with a non-null skuId fixes the result: the default ordering SKU when this
	 * SKU is for neither direct nor transfer order, otherwise this SKU. With a null skuId it
	 * returns null and caches nothing.
	 */
	public UUID getSkuForOrderId() {
		if (_skuForOrderId == null && skuId != null) {
			if (defaultOrderingId != null && !isForDirectOrder && !isForTransferOrder) {
				_skuForOrderId = this.defaultOrderingId;
			} else {
				_skuForOrderId = this.skuId;
			}
		}
		return _skuForOrderId;
	}

	/**
	 * Loads the ordering SKU chosen by getSkuForOrderId through the DAO.
	 */
	public Sku getSkuForOrder() {
		return SfaApp.getInstance().getDao(Sku.class).load(getSkuForOrderId());
	}

	/**
	 * Clears the cached item and the scanned flag so the next getOrderItem does a fresh lookup;
	 * the chosen ordering SKU id stays.
	 */
	public void resetOrderItem() {
		_orderItem = null;
		_orderItemScanned = false;
	}

	/**
	 * The entity applies the increment and the field is read back from it, so any limit the entity
	 * keeps on faces shows here too.
	 */
	public void changeFacesValueOf(int increment) {
		this.getEntity().changeFacesValueOf(increment);
		this.faces = this.getEntity().getFaces();
	}

	/**
	 * As in the two setters below, the entity is written first and the field then takes the
	 * entity's value.
	 */
	public void setStockAmount(Integer stockAmount) {
		this.getEntity().setStockAmount(stockAmount);
		this.stockAmount = this.getEntity().getStockAmount();
	}

	public void setShelfPosition(Integer shelfPosition) {
		this.getEntity().setShelfPosition(shelfPosition);
		this.shelfPosition = this.getEntity().getShelfPosition();
	}

	public void setIsPresent(Boolean present) {
		this.getEntity().setIsPresent(present);
		this.isPresent = this.getEntity().getIsPresent();
	}

	public ActivitySfa getActivity() {
		return this.getActivityStoreCheck().getActivity();
	}

	/**
	 * Looks the code up in the static cache first. On a miss it loads the shelf state type and
	 * stores its code, or stores an empty string when the id is null or no type is found. Example:
	 * the first call for an id loads the type and stores its code, later calls return the map
	 * entry without a load, and a null id is stored under the null key with an empty string.
	 */
	public static String getShelfStateCode(UUID shelfStateId) {
		String shelfStateCode = shelfStateCodes.get(shelfStateId);
		if (shelfStateCode == null) {
			ShelfStateType shelfStateType =  shelfStateId == null ? null : SfaApp.getInstance().getDao(ShelfStateType.class).load(shelfStateId);
			if (shelfStateType != null) {
				shelfStateCodes.put(shelfStateId, shelfStateType.getCode());
				return shelfStateType.getCode();
			} else {
				shelfStateCodes.put(shelfStateId, "");
				return "";
			}
		} else {
			return shelfStateCode;
		}
	}

	/**
	 * Shared by all instances and all tenants; getShelfStateCode adds entries, and this class
	 * never removes them.
	 */
	public static Map<UUID, String> shelfStateCodes = new HashMap<UUID, String>();

	/**
	 * Only the cached fields change; the entity is not touched here.
	 */
	public void setActivityQuestionnaire(ActivityQuestionnaire activityQuestionnaire) {
		this.activityQuestionnaireId = activityQuestionnaire.getId();
		this.activityQuestionnaireCompletionState = activityQuestionnaire.getCompletionState();
	}

	/**
	 * Computed once per object from the activity's customer, this SKU, the store check, the
	 * activity id and its realization date.
	 */
	public List<ActivitySkuHistory> getHistory() {
		if (_history == null) {
			_history = ActivitySkuHistory.getHistory(getActivity().getCustomerId(), skuId, getActivityStoreCheck().getStoreCheckId(), getActivity().getId(), getActivity().getRealizationDate());
		}
		return _history;
	}

	/**
	 * Counts other realized activities of the same customer, from 30 days before this activity's
	 * realization date up to that date, where this SKU was recorded as active in the same store
	 * check with a shelf state flagged as a problem. The count is cached after the first call.
	 */
	public int getCountOfOOS() {
		if (_countOfOOS == null) {
			SelectCommand command = new SelectCommand();

			command.addColumn("tblActivitySfa", "realization_date", "Date");
                        command.addColumn("tblActivitySku", "is_present", "Present");
			command.addColumn("tblActivitySku", "shelf_state_id", "ShelfStateId");

			command.addJoin("tblActivitySfa");
			// The SKU condition sits in the join, so only this SKU's rows are attached to each
			// activity.
			command.addLeftJoin("tblActivitySku", "activity_id",
					"tblActivitySfa", "id", "AND (tblActivitySku.sku_id = '" + skuId + "')");
			command.addLeftJoin("tblActivityStoreCheck",
					"id",
					"tblActivitySku",
					"activity_store_check_id");
			command.addLeftJoin("tblShelfStateType",
					"id",
					"tblActivitySku",
					"shelf_state_id");

			command.addWhere("tblActivitySfa", "customer_id", WhereClause.Operator.EQUAL, getActivityStoreCheck().getActivity().getCustomerId());
			command.addWhere("tblActivitySfa", "state", WhereClause.Operator.EQUAL, ActivityState.REALIZED.getValue());
			// Leaves out the current activity so it does not count itself.
			command.addWhere("tblActivitySfa", "id", WhereClause.Operator.NOT_EQUAL, getActivity().getId());
			command.addWhere("tblActivitySku", "state", WhereClause.Operator.EQUAL, EntityState.Active.getValue());
			command.addWhere("tblActivityStoreCheck", "store_check_id", WhereClause.Operator.EQUAL, getActivityStoreCheck().getStoreCheckId());
            // Limits the count to activities whose scenario has a step in state 'A' with one of
            // three fixed step definitions.
            command.addWhere("(scenario_definition_id IN (SELECT id FROM tblScenario WHERE id IN (SELECT scenario_id FROM tblScenarioStep WHERE state = 'A' AND step_definition_id IN (SELECT id FROM tblScenarioStepDefinition WHERE id = '3a49ccb0-c101-4a8a-949f-2cd0dd6d9719' OR id = '958756a3-4974-4a94-afbd-0c765c77bdc8' OR id = 'ade459a4-ccb3-421d-9024-e5b7acc71345' ) )))");
            
			// The window runs from 30 days before this activity's realization date to that date,
			// with both ends included.
			command.addWhere("tblActivitySfa", "realization_date", WhereClause.Operator.GREATER_THAN_OR_EQUAL, getActivity().getRealizationDate().addDays(- 30));
			command.addWhere("tblActivitySfa", "realization_date", WhereClause.Operator.LESS_THAN_OR_EQUAL, getActivity().getRealizationDate());

                        
                        // Filtering on the left-joined shelf state table drops activities without
                        // a matching SKU row, so only rows with a problem shelf state are counted.
                        command.addWhere("tblShelfStateType", "problem", WhereClause.Operator.EQUAL, 1);
                        
			List<ActivitySkuHistory> items = new ArrayList<ActivitySkuHistory>();

			// Unlike getByActivityStoreCheck, this opens the database without a tenant argument.
			SQLiteDatabase db = DbAdapter.getInstance().getDb().getReadableDatabase();

			String query = command.createQuery();
			Log.d("ActivitySkuHistory", query);

			Cursor cursor = db.rawQuery(query, new String[0]);

			try {
			cursor.moveToFirst();

			// Columns are found by alias here, so their order in the command does not matter.
			int dateCol = cursor.getColumnIndex("Date");
			int isPresentCol = cursor.getColumnIndex("Present");
                        int shelfStateIdCol = cursor.getColumnIndex("ShelfStateId");

			while (!cursor.isAfterLast()) {
				// Rows are built into history items, but only their number is kept; a null
				// presence or shelf state stays null.
				items.add(new ActivitySkuHistory(
						cursor.getLong(dateCol),
						cursor.isNull(isPresentCol) ? null : cursor.getInt(isPresentCol) > 0,
                                                cursor.isNull(shelfStateIdCol) ? null : UUID.fromString(cursor.getString(shelfStateIdCol))
                                                    ));
				cursor.moveToNext();
			}
			} finally {
				cursor.close();
			}
                        
			// Zero is stored too, so a count of none does not trigger another query.
			_countOfOOS = items.size();
		}
		
		return _countOfOOS;
	}

	
}
