/*
 * Loads the server rows under stubs/server-data and writes them into the app database table by
 * table, each row as an entity of the class given for its table, so the printing tests can load
 * documents by the fixed ids declared here. The constructor does all of this; a test only has to
 * create one instance before it loads anything. Tables are written in a fixed order: settings,
 * users, customers and products first, then orders, activities, cash registers, sales, statements,
 * receipts and complaints, each followed by its item rows. Rows meant for other users are skipped,
 * and row gives tests the raw data of a single row.
 */
package cz.solmetro.sfa.printing;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.ReflectionUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CashRegister;
import cz.solmetro.sfa.entities.CashRegisterType;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.CustomerComplaintItem;
import cz.solmetro.sfa.entities.CustomerComplaintType;
import cz.solmetro.sfa.entities.FinancialStatement;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptItem;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.SaleItem;
import cz.solmetro.sfa.entities.SalePaymentType;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.OrderType;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuPackage;
import cz.solmetro.sfa.entities.SkuPackageUnit;
import cz.solmetro.sfa.entities.UserDayInfo;
import cz.solmetro.stubs.server.DataStore;
import cz.solmetro.stubs.server.Json;
import cz.solmetro.stubs.server.Placeholders;

import org.json.JSONObject;

import java.nio.file.Paths;
import java.time.ZoneId;
import java.util.Map;
import java.util.UUID;

/**
 * Documents to print, in the app's database: the master data of the stand-in server's data
 * (stubs/server-data) stored the way the first sync stores it (each row through the entity's
 * updateFromJson), then the documents built on it with the app's own entity classes.
 */
final class Documents {

    /**
     * Fixed ids of rows in the server data; tests load the matching entities through the app's
     * DAOs.
     */
    static final UUID AGENT = UUID.fromString("6bba5a20-3786-5dcb-b902-9bd39631d9cb");
    /** A direct order, two items. */
    static final UUID ORDER = UUID.fromString("1b7da304-0204-5953-a8cf-09d48fb526df");
    /** Today's sales receipt, three items. */
    static final UUID RECEIPT = UUID.fromString("17b72fec-3e0c-5a80-9c7f-38b220d725ee");
    /** Yesterday's receipt, cancelled today by the next one. */
    static final UUID CANCELLED_RECEIPT = UUID.fromString("ad044433-64c3-54c3-b024-0f5477825ba1");
    /**
     * The receipt that cancels CANCELLED_RECEIPT; its total with VAT is below zero.
     */
    static final UUID CANCELLING_RECEIPT = UUID.fromString("04275eca-0613-506e-8413-b0b069a70e06");
    /**
     * Ids of the financial statement, complaint and cash register rows in the same data.
     */
    static final UUID FINANCIAL_STATEMENT = UUID.fromString("b9a79b84-34c0-5f16-bdab-ea2da77b5d34");
    static final UUID COMPLAINT = UUID.fromString("24ff8785-a39f-5120-b537-397b214f8d92");
    static final UUID CASH_REGISTER = UUID.fromString("e4a2af83-115d-5339-958b-df10b3f466a0");

    /**
     * Holds the parsed server rows: download turns them into entities, and row returns single raw
     * rows from it.
     */
    private final DataStore data = new DataStore();

    Documents() throws Exception {
        // Placeholders receive the current time and the system zone, so dates in the data resolve
        // against the moment of the run; the receipts called today's and yesterday's rely on this.
        data.load(Paths.get("stubs/server-data"), new Placeholders(System.currentTimeMillis(), ZoneId.systemDefault()));
        // This username matches the literal 'agent' that download checks ForUsers against; if one
        // changes, the other must change too.
        SfaPreferences.setUsername("agent");
        download("Setting", Setting.class);
        download("User", User.class);
        download("Customer", Customer.class);
        download("SkuPackageUnit", SkuPackageUnit.class);
        download("Sku", Sku.class);
        download("SkuPackage", SkuPackage.class);
        download("OrderType", OrderType.class);
        download("Order", Order.class);
        download("OrderItem", OrderItem.class);
        download("Activity", ActivitySfa.class);
        download("UserDayInfo", UserDayInfo.class);
        download("CashRegisterType", CashRegisterType.class);
        download("CashRegister", CashRegister.class);
        download("SalePaymentType", SalePaymentType.class);
        download("Sale", Sale.class);
        download("SaleItem", SaleItem.class);
        download("FinancialStatement", FinancialStatement.class);
        download("Receipt", Receipt.class);
        download("ReceiptItem", ReceiptItem.class);
        download("CustomerComplaintType", CustomerComplaintType.class);
        download("CustomerComplaint", CustomerComplaint.class);
        download("CustomerComplaintItem", CustomerComplaintItem.class);
    }

    <T extends SfaEntity> void download(String table, Class<T> type) throws Exception {
        for (Map<String, Object> row : data.rows(table)) {
            Object users = row.get("ForUsers");
            if (users instanceof java.util.List && !((java.util.List<?>) users).contains("agent")) {
                continue; // the server sends such a row only to the users it names
            }
            // These keys are removed from the row before it is serialised, so they never reach
            // updateFromJson.
            for (String key : DataStore.SERVER_ONLY_KEYS) {
                row.remove(key);
            }
            T entity = ReflectionUtils.newInstance(type);
            // UUID.fromString throws when Id is missing or malformed, and that aborts the whole
            // constructor, not just this row.
            entity.setId(UUID.fromString((String) row.get("Id")));
            entity.updateFromJson(new JSONObject(Json.write(row)));
            entity.updatedFromJson(true);
            SfaApp.getInstance().getDao(type).save(entity);
        }
    }

    /**
     * Returns the raw row by table and id straight from the loaded data, without going through the
     * database.
     */
    Map<String, Object> row(String table, String id) {
        return data.findById(table, id);
    }
}
