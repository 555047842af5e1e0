/*
 * Takes JSON rows shaped like sync-server output and writes them through the app's DAOs with the
 * update-or-create sequence of the download step. It then clears the DAO cache, reloads the entity
 * and serializes it with the upload serializer for comparison. Two fixed rows cover decimal
 * strings, eight-digit date strings, a state letter, an explicit null, a negative number and a
 * millisecond timestamp. Other rows come from the stub server's data files. Further tests cover
 * deletion through RS, failure on missing required columns and the customer name filter.
 */
package cz.solmetro.sfa.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.sync.utils.EntityUploadPreperation;
import cz.solmetro.amber.sync.utils.EntityUploadSerializer;
import cz.solmetro.sfa.entities.BusinessCasePhaseChangeLog;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerCompensationAccountItem;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.SkuCatalogueType;
import cz.solmetro.sfa.entities.StoreCheck;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.stubs.server.DataStore;
import cz.solmetro.stubs.server.Json;
import cz.solmetro.stubs.server.Placeholders;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Rows as the sync server sends them (the wire encodings of the README) go into the database the
 * way the download step stores them, and come back out as upload JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRowsTest {

    private static final String LOG_ID = "7ad7792a-1df1-5144-8812-3702b7c814c0";
    /**
     * Probability is sent as a string and both dates as eight-digit strings. ActivityId is an
     * explicit null, so the optional-null path is covered.
     */
    private static final String LOG_ROW = "{\"Id\":\"" + LOG_ID + "\",\"Code\":\"P1\","
            + "\"BusinessCaseId\":\"f83a0098-007f-5bfb-ae4d-9a74bc278026\",\"PhaseId\":\"8cc95307-68bb-53bd-b1ec-d55db279b8f0\","
            + "\"Probability\":\"12.50\",\"ValidFrom\":\"20261214\",\"ValidTo\":\"99991231\",\"ActivityId\":null,\"State\":\"A\"}";
    /**
     * Value is a negative bare number and CreateDateTime is a number of epoch milliseconds, so
     * these field kinds are covered in their other encoding.
     */
    private static final String ITEM_ROW = "{\"Id\":\"3f2504e0-4f89-11d3-9a0c-0305e82c3301\",\"Type\":\"S\",\"Value\":-7.5,"
            + "\"CreateDateTime\":1765670400000,\"CustomerCompensationAccountId\":\"0b1c9a44-4e1c-4d0e-9b6e-1a2b3c4d5e6f\","
            + "\"State\":\"A\"}";

    /** What EntityDownloadStep does with one row: update or create, mark deleted when "RS" is false, save. */
    private static <T extends SfaEntity> T store(Class<T> type, String row) throws Exception {
        JSONObject json = new JSONObject(row);
        ISfaDao<T> dao = Application.getInstance().getDao(type);
        // load returns null when no row has this Id, and that null is what separates a first
        // delivery from an update.
        T entity = dao.load(UUID.fromString(json.getString("Id")));
        boolean newRecord = entity == null;
        if (newRecord) {
            // newInstance requires a public no-argument constructor on every entity class passed
            // in.
            entity = type.newInstance();
        }
        entity.updateFromJson(json);
        // Called only after all fields are set, and told whether the entity was just created.
        entity.updatedFromJson(newRecord);
        // A missing RS does not delete; only an explicit false sets the delete request, and the
        // save then acts on it, as rowWithRsFalseIsDeleted shows.
        entity.setDeleteRequested(json.has("RS") && !json.getBoolean("RS"));
        dao.save(entity);
        return entity;
    }

    private static <T extends SfaEntity> T reload(Class<T> type, String id) {
        // Clearing the cache makes load read from the database instead of returning the instance
        // just saved, so the test sees what was actually stored.
        Application.getInstance().getDaoManager().clearCache();
        return Application.getInstance().getDao(type).load(UUID.fromString(id));
    }

    /** The body SendUploadStep posts, for one entity. */
    private static JSONObject uploadJson(UploadableEntity entity) throws JSONException {
        // prepare turns the list into its upload form, and the serializer writes a JSON array; a
        // one-element list gives one object at index 0.
        String body = new EntityUploadSerializer().getJsonSerializer()
                .serialize(new EntityUploadPreperation(Collections.singletonList(entity)).prepare());
        return new JSONArray(body).getJSONObject(0);
    }

    @Test
    public void eachKindOfFieldGoesFromRowToDatabaseAndBackToUploadJson() throws Exception {
        store(BusinessCasePhaseChangeLog.class, LOG_ROW);
        BusinessCasePhaseChangeLog log = reload(BusinessCasePhaseChangeLog.class, LOG_ID);
        assertEquals(new SfaDecimal("12.50"), log.getProbability());
        assertEquals(new SfaDate(20261214), log.getValidFrom());
        assertEquals(EntityState.Active, log.getState());
        assertNull(log.getActivityId());
        JSONObject upload = uploadJson(log);
        assertEquals(LOG_ID, upload.getString("id"));
        assertEquals("f83a0098-007f-5bfb-ae4d-9a74bc278026", upload.getString("businessCaseId"));
        // compareTo ignores scale, so the check passes whether the serializer writes "12.5" or
        // "12.50".
        assertEquals(0, new BigDecimal("12.5").compareTo(new BigDecimal(upload.getString("probability"))));
        // The date goes back up as the same eight-digit string it arrived as.
        assertEquals("20261214", upload.getString("validFrom"));
        assertEquals("A", upload.getString("state"));

        store(CustomerCompensationAccountItem.class, ITEM_ROW);
        CustomerCompensationAccountItem item = reload(CustomerCompensationAccountItem.class, "3f2504e0-4f89-11d3-9a0c-0305e82c3301");
        // The timestamp becomes a Date with the same millisecond value and uploads as that same
        // long.
        assertEquals(new Date(1765670400000L), item.getCreateDateTime());
        upload = uploadJson(item);
        assertEquals(1765670400000L, upload.getLong("createDateTime"));
        assertEquals(0, new BigDecimal("-7.5").compareTo(new BigDecimal(upload.getString("value"))));
        assertEquals("S", upload.getString("type"));

        // Takes the first StoreCheck row from the stub data and replaces its catalogue restriction
        // with "LRD".
        Map<String, Object> storeCheck = rows("StoreCheck").get(0);
        storeCheck.put("RestrictToSkuCatalogueTypes", "LRD");
        StoreCheck check = store(StoreCheck.class, Json.write(storeCheck));
        // Each letter maps to one SkuCatalogueType in order: L, R and D give mandatory listing,
        // recommended listing and determined by store check.
        assertEquals(Arrays.asList(SkuCatalogueType.MANDATORY_LISTING, SkuCatalogueType.RECOMMENDED_LISTING, SkuCatalogueType.DETERMINED_BY_STORE_CHECK),
                reload(StoreCheck.class, check.getId().toString()).getRestrictToSkuCatalogueTypes());
        // The mandatory-check restriction, not set by this edit, reads back as an empty list
        // rather than null.
        assertEquals(Collections.emptyList(), reload(StoreCheck.class, check.getId().toString()).getMandatoryCheckRestrictedToSkuCatalogueTypes());
    }

    @Test
    public void customerFilterByNameGivesTheMatchingRows() throws Exception {
        for (Map<String, Object> row : rows("Setting")) {
            store(Setting.class, Json.write(row));
        }
        List<Map<String, Object>> customers = rows("Customer");
        for (Map<String, Object> row : customers) {
            store(Customer.class, Json.write(row));
        }
        CustomerFilter filter = new CustomerFilter();
        // Two lower-case words, one with a diacritic; against the stub data this must match
        // exactly one customer, C002.
        filter.NameLike = "smíš karl";
        List<Customer> found = Application.getInstance().getDao(Customer.class).getByFilter(filter);
        assertEquals(1, found.size());
        assertEquals("C002", found.get(0).getCode());

        filter.NameLike = null;
        // With no name condition, the filter returns every stored customer.
        assertEquals(customers.size(), Application.getInstance().getDao(Customer.class).getByFilter(filter).size());
    }

    @Test
    public void rowWithRsFalseIsDeleted() throws Exception {
        store(BusinessCasePhaseChangeLog.class, LOG_ROW);
        assertNotNull(reload(BusinessCasePhaseChangeLog.class, LOG_ID));
        // The same row with "RS":false inserted as its first key; store marks it for deletion, and
        // the reload after clearing the cache finds nothing.
        store(BusinessCasePhaseChangeLog.class, LOG_ROW.replace("{", "{\"RS\":false,"));
        assertNull(reload(BusinessCasePhaseChangeLog.class, LOG_ID));
    }

    @Test
    public void requiredFieldMissingOrNullFailsAndOptionalMayBeMissing() throws Exception {
        // Four broken copies of ITEM_ROW, in order: Value removed, Value null, Type removed,
        // CreateDateTime null. Each must make store throw a JSONException.
        for (String broken : new String[] {ITEM_ROW.replace("\"Value\":-7.5,", ""), ITEM_ROW.replace("-7.5", "null"),
                ITEM_ROW.replace("\"Type\":\"S\",", ""), ITEM_ROW.replace("1765670400000", "null")}) {
            try {
                store(CustomerCompensationAccountItem.class, broken);
                fail("must fail: " + broken);
            } catch (JSONException expected) {
                // a required column is not in the row
            }
        }
        // None of the failed attempts left a row behind, so each one threw before reaching save.
        assertNull(reload(CustomerCompensationAccountItem.class, "3f2504e0-4f89-11d3-9a0c-0305e82c3301"));
        // SkuMovementId, CustomerCompensationDiscountId and AreaId are optional and absent
        assertNull(store(CustomerCompensationAccountItem.class, ITEM_ROW).getSkuMovementId());
    }

    private static List<Map<String, Object>> rows(String table) throws Exception {
        DataStore data = new DataStore();
        // The relative path resolves against the working directory, so these tests need to run
        // from the project root. Placeholders is built from the current time and the system time
        // zone.
        data.load(Paths.get("stubs/server-data"), new Placeholders(System.currentTimeMillis(), ZoneId.systemDefault()));
        return data.rows(table);
    }
}
