/*
 * Registers sales and their cancellations that arrive as uploaded entities. The request's entities
 * are stored first. For a sale, a receipt and its items are built from the confirmed sale; for a
 * cancellation, negated copies of the registered receipt are made instead. The new receipt gets
 * its EET codes, and the sale, receipt and items are sent back. All EET codes are computed
 * locally, so they differ from a real EET registration as noted at the signing key and the FIK.
 */
package cz.solmetro.stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in for the vendor's sync server (not available): registers van-selling sales
 * and their cancellations the way the client's amber.eet.RegistrationJob expects
 * (RegisterEETSaleRequest, RegisterEETSaleCancellationRequest). It stores the sent entities,
 * makes the receipt (and its items) from the sale, and computes the Czech EET codes from it:
 * PKP is an RSA-SHA256 signature (key made when the server starts) of
 * "DIC|sales place|cash register|receipt number|date|total", BKP the SHA-1 of the PKP in five
 * groups of eight hex digits, FIK a UUID derived from BKP and the receipt plus "-ff".
 */
public final class Eet {

    private static final String CASH_PAYMENT_MODE = "82268ef7-25e3-4bff-be06-5bf333ddf1c2";
    private static final String SETTING_DEFAULT_CURRENCY = "4c23b5f8-8a4b-45e8-b024-92df0c3465ad";
    private static final String SETTING_ROUNDING_DIGITS = "853df329-c554-4421-9aaf-1121a8b0b2ae";
    private static final String SETTING_HEADER_OF_PRINT = "f94f99b5-afca-4762-b2a5-a35cf0953efa";
    private static final String RECEIPT_NUMBER_PREFIX = "RN";
    private static final DateTimeFormatter EET_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final DateTimeFormatter SFA_DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** Document totals that change sign on a cancelling receipt. */
    private static final String[] DOCUMENT_AMOUNTS = {
            "TotalPriceWithoutVat", "TotalPriceWithVat", "TotalTaxBaseVatBasic", "TotalTaxBaseVatReduced1",
            "TotalTaxBaseVatReduced2", "TotalTaxBaseVatZero", "TotalVatBasic", "TotalVatReduced1", "TotalVatReduced2",
            "AmountOfBasicUnits", "BasePrice", "TotalDiscountAbsolute", "TotalPriceWithVatVatBasic",
            "TotalPriceWithVatVatReduced1", "TotalPriceWithVatVatReduced2", "TotalPriceWithVatVatZero",
            "TotalPriceWithVatRounded", "PriceRounding", "PaidPriceWithVAT", "AmountOfMinUnits"};
    /** Document columns copied from the sale to its receipt. */
    private static final String[] DOCUMENT_COLUMNS = {
            "Description", "CashRegisterId", "SellerId", "CustomerId", "UserDayInfoId",
            "TotalPriceWithoutVat", "TotalPriceWithVat", "TotalTaxBaseVatBasic", "TotalTaxBaseVatReduced1",
            "TotalTaxBaseVatReduced2", "TotalTaxBaseVatZero", "TotalVatBasic", "TotalVatReduced1", "TotalVatReduced2",
            "VatRateBasic", "VatRateReduced1", "VatRateReduced2", "AmountOfBasicUnits", "BasePrice", "TotalUniqueSku",
            "TotalDiscountRate", "TotalDiscountAbsolute", "AreaId", "TotalPriceWithVatVatBasic",
            "TotalPriceWithVatVatReduced1", "TotalPriceWithVatVatReduced2", "TotalPriceWithVatVatZero"};
    /** Item columns copied from a sale item to its receipt item. */
    private static final String[] ITEM_COLUMNS = {
            "Position", "SkuName", "SkuId", "TypeId", "PromoActionId", "SkuPackageUnitId", "Amount",
            "AmountOfBasicUnits", "AmountOfMinUnits", "BasePrice", "BasePricePerBasicUnit", "BasePricePerUnit",
            "DiscountRate", "PricePerBasicUnit", "PricePerUnit", "StandardDiscountRate", "TotalPriceWithoutVat",
            "TotalPriceWithVat", "TotalVat", "VatRate", "State"};
    /** Item amounts that change sign on a cancelling receipt; unit prices and rates keep theirs. */
    private static final String[] ITEM_AMOUNTS = {
            "Amount", "AmountOfBasicUnits", "AmountOfMinUnits", "BasePrice", "TotalPriceWithoutVat",
            "TotalPriceWithVat", "TotalVat"};

    private final DataStore _store;
    private final Uploads _uploads;
    private final Map<String, Object> _config;
    private final ZoneId _zone;
    private KeyPair _keys;

    /**
     * @param config the "Eet" object of config.json: Dic, SalesPlaceIdentification, CashRegister,
     *               Environment ("T" or "P") and Company (Name, ICO, DIC, AddressCity, ...)
     */
    public Eet(DataStore store, Uploads uploads, Map<String, Object> config, ZoneId zone) {
        _store = store;
        _uploads = uploads;
        _config = config;
        _zone = zone;
    }

    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> register(Map<String, Object> request, boolean cancellation) throws GeneralSecurityException {
        Object entities = UploadConverter.get(request, "entities");
        if (!(entities instanceof List)) {
            return failure(1, "The request holds no entities.");
        }
        List<Uploads.Stored> stored = _uploads.store((List<Object>) entities, Eet::guessTable);
        Map<String, Object> sale = null;
        for (Uploads.Stored s : stored) {
            if (s.table.equals("Sale")) {
                sale = s.row;
            }
        }
        if (sale == null) {
            return failure(2, "The request holds no sale.");
        }
        return cancellation ? cancel(sale) : registerSale(sale);
    }

    private Map<String, Object> registerSale(Map<String, Object> sale) throws GeneralSecurityException {
        String saleId = text(sale.get("Id"));
        Map<String, Object> receipt = findReceipt(saleId, "V");
        List<Map<String, Object>> receiptItems;
        List<String> warnings = new ArrayList<>();
        if (receipt != null) {
            receiptItems = itemsOf(text(receipt.get("Id")));
            warnings.add("The sale was registered before; the receipt " + receipt.get("DocumentNumber") + " is sent again.");
        } else {
            if (!"C".equals(sale.get("State"))) {
                return failure(3, "The sale is not confirmed (state " + sale.get("State") + ").");
            }
            List<Map<String, Object>> saleItems = new ArrayList<>();
            for (Map<String, Object> item : _store.rows("SaleItem")) {
                if (saleId.equalsIgnoreCase(text(item.get("SaleId"))) && "A".equals(item.get("State"))
                        && dec(item.get("Amount")).signum() > 0) {
                    saleItems.add(item);
                }
            }
            if (saleItems.isEmpty()) {
                return failure(4, "The sale has no items.");
            }
            Map<String, Object> cashRegister = _store.findById("CashRegister", sale.get("CashRegisterId"));
            if (cashRegister == null) {
                cashRegister = new LinkedHashMap<>();
                warnings.add("The cash register " + sale.get("CashRegisterId") + " is unknown to the server; its defaults are used.");
            }
            receipt = newReceipt(sale, cashRegister, saleItems.size());
            sign(receipt, cashRegister);
            receiptItems = new ArrayList<>();
            for (Map<String, Object> saleItem : saleItems) {
                receiptItems.add(newReceiptItem(receipt, saleItem));
            }
            _store.upsert("Receipt", receipt, false);
            for (Map<String, Object> item : receiptItems) {
                _store.upsert("ReceiptItem", item, false);
            }
        }
        if ("T".equals(receipt.get("CreatedInEnvironment"))) {
            warnings.add("Registered in the EET test environment of the stand-in server.");
        }
        sale.put("State", "P");
        _store.upsert("Sale", sale, false);

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("Sale", _store.findById("Sale", sale.get("Id")));
        result.put("Receipt", receipt);
        result.put("ReceiptItems", receiptItems);
        return success(result, warnings);
    }

    private Map<String, Object> cancel(Map<String, Object> sale) throws GeneralSecurityException {
        String saleId = text(sale.get("Id"));
        List<String> warnings = new ArrayList<>();
        Map<String, Object> cancelled = findReceipt(saleId, "V");
        Map<String, Object> cancelling;
        List<Map<String, Object>> items;
        if (cancelled == null) {
            cancelled = findReceipt(saleId, "C");
            cancelling = cancelled == null ? null : _store.findById("Receipt", cancelled.get("CancellingReceiptId"));
            if (cancelling == null) {
                return failure(5, "The server has no registered receipt of the sale.");
            }
            items = itemsOf(text(cancelling.get("Id")));
            warnings.add("The cancellation was registered before; the receipt " + cancelling.get("DocumentNumber") + " is sent again.");
        } else {
            if (!"S".equals(sale.get("State"))) {
                return failure(3, "The sale's cancellation is not requested (state " + sale.get("State") + ").");
            }
            Map<String, Object> cashRegister = _store.findById("CashRegister", cancelled.get("CashRegisterId"));
            if (cashRegister == null) {
                cashRegister = new LinkedHashMap<>();
            }
            cancelling = new LinkedHashMap<>(cancelled);
            cancelling.put("Id", nameUuid("cancelling-receipt:" + saleId));
            for (String column : DOCUMENT_AMOUNTS) {
                if (cancelling.containsKey(column)) {
                    cancelling.put(column, wire(dec(cancelling.get(column)).negate()));
                }
            }
            cancelling.put("Kind", "L");
            cancelling.put("State", "P");
            cancelling.put("CancelledReceiptDocumentNumber", cancelled.get("DocumentNumber"));
            cancelling.put("DocumentNumber", nextDocumentNumber(text(cancelled.get("CashRegisterId")), text(cancelled.get("CashRegisterCode"))));
            cancelling.put("CreateDatetime", System.currentTimeMillis());
            cancelling.put("PrintingDatetime", null);
            cancelling.put("CancellingReceiptId", null);
            cancelling.put("FinancialStatementId", null);
            cancelling.put("IsProcessed", false);
            sign(cancelling, cashRegister);
            items = new ArrayList<>();
            for (Map<String, Object> original : itemsOf(text(cancelled.get("Id")))) {
                Map<String, Object> item = new LinkedHashMap<>(original);
                item.put("Id", nameUuid("cancelling-receipt-item:" + original.get("Id")));
                item.put("ReceiptId", cancelling.get("Id"));
                for (String column : ITEM_AMOUNTS) {
                    item.put(column, wire(dec(item.get(column)).negate()));
                }
                items.add(item);
            }
            cancelled.put("Kind", "C");
            cancelled.put("CancellingReceiptId", cancelling.get("Id"));
            cancelled.put("IsCancelledAfterFinancialStatement", cancelled.get("FinancialStatementId") != null);
            _store.upsert("Receipt", cancelled, false);
            _store.upsert("Receipt", cancelling, false);
            for (Map<String, Object> item : items) {
                _store.upsert("ReceiptItem", item, false);
            }
        }
        sale.put("State", "L");
        _store.upsert("Sale", sale, false);

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("Sale", _store.findById("Sale", sale.get("Id")));
        result.put("CancelledReceipt", _store.findById("Receipt", cancelled.get("Id")));
        result.put("Receipt", _store.findById("Receipt", cancelling.get("Id")));
        result.put("ReceiptItems", items);
        return success(result, warnings);
    }

    private Map<String, Object> newReceipt(Map<String, Object> sale, Map<String, Object> cashRegister, int itemCount) {
        String saleId = text(sale.get("Id"));
        Map<String, Object> customer = _store.findById("Customer", sale.get("CustomerId"));
        if (customer == null) {
            customer = new LinkedHashMap<>();
        }
        Map<String, Object> company = configObject("Company");
        long realization = sale.get("RealizationDatetime") instanceof Number
                ? ((Number) sale.get("RealizationDatetime")).longValue() : System.currentTimeMillis();
        String day = Instant.ofEpochMilli(realization).atZone(_zone).toLocalDate().format(SFA_DATE);
        String registerCode = text(cashRegister.getOrDefault("Code", _config.getOrDefault("CashRegister", "POS1")));

        BigDecimal total = dec(sale.get("TotalPriceWithVat"));
        BigDecimal rounded = total.setScale(roundingDigits(), RoundingMode.HALF_UP);

        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Id", nameUuid("receipt:" + saleId));
        r.put("CreateDatetime", System.currentTimeMillis());
        r.put("DocumentNumber", nextDocumentNumber(text(sale.get("CashRegisterId")), registerCode));
        for (String column : DOCUMENT_COLUMNS) {
            r.put(column, sale.get(column));
        }
        r.put("Description", sale.get("Description") == null ? "" : sale.get("Description"));
        r.put("ExportToExternalSystemProcessedDate", null);
        r.put("FiscalCode", "");
        r.put("IsCancelledAfterFinancialStatement", false);
        r.put("IsProcessed", false);
        r.put("PrintingDatetime", null);
        r.put("TotalPriceWithVatRounded", wire(rounded));
        r.put("SaleId", sale.get("Id"));
        r.put("FinancialStatementId", null);
        r.put("CancellingReceiptId", null);
        r.put("Type", "S");
        r.put("Kind", "V");
        r.put("CustomerCode", str(customer, "Code"));
        r.put("CustomerName", str(customer, "Name"));
        r.put("CustomerExternalCode", str(customer, "ExternalCode"));
        r.put("State", "P");
        r.put("IsSimpleTaxReceipt", Boolean.TRUE.equals(customer.get("IsSimpleTaxReceiptAllowed")));
        r.put("SalesPlaceIdentification", salesPlace(cashRegister));
        r.put("CashRegisterIdentification", registerCode);
        r.put("BKP", "");
        r.put("PKP", "");
        r.put("IsSimpleMode", false);
        r.put("EETRegistrationState", "D");
        r.put("CreatedInEnvironment", text(_config.getOrDefault("Environment", "T")));
        r.put("PriceRounding", wire(rounded.subtract(total)));
        r.put("CustomerIco", str(customer, "ICO"));
        r.put("CustomerDic", str(customer, "DIC"));
        r.put("CustomerInvoiceName", str(customer, "InvoiceName"));
        r.put("CustomerInvoiceCity", str(customer, "InvoiceCity"));
        r.put("CustomerInvoiceZip", str(customer, "InvoiceZip"));
        r.put("CustomerInvoiceStreet", str(customer, "InvoiceStreet"));
        r.put("CustomerInvoiceLandRegistryNumber", str(customer, "InvoiceLandRegistryNumber"));
        r.put("CustomerInvoiceHouseNumber", str(customer, "InvoiceHouseNumber"));
        r.put("CashRegisterTypeId", cashRegister.get("TypeId"));
        r.put("CashRegisterCode", registerCode);
        r.put("CancelledReceiptDocumentNumber", "");
        r.put("SaleRealizationDatetime", realization);
        r.put("HeaderSetting", cashRegister.get("HeaderOfPrint") != null ? cashRegister.get("HeaderOfPrint") : settingString(SETTING_HEADER_OF_PRINT, ""));
        r.put("CurrencySetting", currency());
        BigDecimal minUnits = BigDecimal.ZERO;
        for (Map<String, Object> item : _store.rows("SaleItem")) {
            if (saleId.equalsIgnoreCase(text(item.get("SaleId"))) && "A".equals(item.get("State"))
                    && dec(item.get("Amount")).signum() > 0) {
                minUnits = minUnits.add(dec(item.get("AmountOfMinUnits")));
            }
        }
        r.put("AmountOfMinUnits", wire(minUnits));
        r.put("Code", "");
        r.put("CustomerContactName", str(customer, "ContactName"));
        r.put("CustomerEmail", str(customer, "Email"));
        r.put("CustomerPhone", str(customer, "Phone"));
        r.put("CustomerRegistrationText", "");
        r.put("CustomerWebPageAddress", str(customer, "WebPageAddress"));
        r.put("DistributorAddressCity", str(company, "AddressCity"));
        r.put("DistributorAddressStreet", str(company, "AddressStreet"));
        r.put("DistributorAddressZip", str(company, "AddressZip"));
        r.put("DistributorDIC", str(company, "DIC"));
        r.put("DistributorEmail", str(company, "Email"));
        r.put("DistributorICO", str(company, "ICO"));
        r.put("DistributorId", null);
        r.put("DistributorName", str(company, "Name"));
        r.put("DistributorPhone", str(company, "Phone"));
        r.put("DistributorRegistrationText", str(company, "RegistrationText"));
        r.put("DistributorWebPageAddress", str(company, "WebPageAddress"));
        r.put("DueDate", day);
        r.put("IssueDate", day);
        r.put("IssuerName", issuerName(sale.get("SellerId")));
        r.put("IsVisibleOnBranches", false);
        r.put("OrderNumber", "");
        r.put("PaidPriceWithVAT", wire(rounded));
        r.put("PaymentModeId", paymentMode(sale.get("PaymentTypeId")));
        r.put("ReferenceNumber", "");
        r.put("TaxableFulfilmentDate", day);
        r.put("UnpaidPriceWithVAT", "0");
        return r;
    }

    private Map<String, Object> newReceiptItem(Map<String, Object> receipt, Map<String, Object> saleItem) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("Id", nameUuid("receipt-item:" + saleItem.get("Id")));
        item.put("Code", "");
        for (String column : ITEM_COLUMNS) {
            item.put(column, saleItem.get(column));
        }
        item.put("ReceiptId", receipt.get("Id"));
        item.put("SaleItemId", saleItem.get("Id"));
        Map<String, Object> unit = _store.findById("SkuPackageUnit", saleItem.get("SkuPackageUnitId"));
        item.put("SkuPackageUnitName", unit == null ? "" : str(unit, "Name"));
        item.put("CurrencySetting", receipt.get("CurrencySetting"));
        item.put("OrderItemPosition", null);
        item.put("OrderNumber", "");
        return item;
    }

    /** Fills PKP, BKP and FIK (FiscalCode) from the receipt's own data. */
    private void sign(Map<String, Object> receipt, Map<String, Object> cashRegister) throws GeneralSecurityException {
        String dic = text(cashRegister.get("EETClientDIC"));
        if (dic.isEmpty()) {
            dic = text(_config.getOrDefault("Dic", "CZ00000019"));
        }
        long when = receipt.get("SaleRealizationDatetime") instanceof Number
                ? ((Number) receipt.get("SaleRealizationDatetime")).longValue() : System.currentTimeMillis();
        String plain = dic
                + "|" + receipt.get("SalesPlaceIdentification")
                + "|" + receipt.get("CashRegisterIdentification")
                + "|" + receipt.get("DocumentNumber")
                + "|" + Instant.ofEpochMilli(when).atZone(_zone).format(EET_DATE)
                + "|" + dec(receipt.get("TotalPriceWithVatRounded")).setScale(2, RoundingMode.HALF_UP).toPlainString();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys().getPrivate());
        signature.update(plain.getBytes(StandardCharsets.UTF_8));
        byte[] pkp = signature.sign();
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(pkp);
        StringBuilder bkp = new StringBuilder();
        for (int i = 0; i < sha1.length; i++) {
            if (i > 0 && i % 4 == 0) {
                bkp.append('-');
            }
            bkp.append(String.format("%02X", sha1[i]));
        }
        receipt.put("PKP", Base64.getEncoder().encodeToString(pkp));
        receipt.put("BKP", bkp.toString());
        // In real EET the FIK comes from the financial administration's registration service in
        // reply to the sent data message. Here nothing is sent: the FIK is a name-based UUID of
        // the BKP and the receipt Id with "-ff" appended, so the same receipt signed again with
        // the same key gets the same FIK.
        receipt.put("FiscalCode", UUID.nameUUIDFromBytes((bkp + "|" + receipt.get("Id")).getBytes(StandardCharsets.UTF_8)) + "-ff");
    }

    private KeyPair keys() throws GeneralSecurityException {
        if (_keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // In real EET the PKP is signed with the private key of the taxpayer's certificate
            // issued for EET. Here a new 2048-bit RSA key is generated on the first signing and
            // kept only in memory, so PKP and BKP values made before a restart cannot be checked
            // against the key that is used afterwards.
            generator.initialize(2048);
            _keys = generator.generateKeyPair();
        }
        return _keys;
    }

    private String nextDocumentNumber(String cashRegisterId, String registerCode) {
        String prefix = RECEIPT_NUMBER_PREFIX + registerCode;
        int max = 0;
        for (Map<String, Object> r : _store.rows("Receipt")) {
            String number = text(r.get("DocumentNumber"));
            if (cashRegisterId.equalsIgnoreCase(text(r.get("CashRegisterId"))) && number.startsWith(prefix)
                    && number.substring(prefix.length()).matches("\\d+")) {
                max = Math.max(max, Integer.parseInt(number.substring(prefix.length())));
            }
        }
        return prefix + String.format("%06d", max + 1);
    }

    private Map<String, Object> findReceipt(String saleId, String kind) {
        for (Map<String, Object> r : _store.rows("Receipt")) {
            if (saleId.equalsIgnoreCase(text(r.get("SaleId"))) && kind.equals(r.get("Kind"))) {
                return r;
            }
        }
        return null;
    }

    private List<Map<String, Object>> itemsOf(String receiptId) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> item : _store.rows("ReceiptItem")) {
            if (receiptId.equalsIgnoreCase(text(item.get("ReceiptId")))) {
                items.add(item);
            }
        }
        return items;
    }

    private Object salesPlace(Map<String, Object> cashRegister) {
        Object place = cashRegister.get("SalesPlaceIdentification");
        return place != null ? place : _config.getOrDefault("SalesPlaceIdentification", 1L);
    }

    private int roundingDigits() {
        Map<String, Object> setting = _store.findById("Setting", SETTING_ROUNDING_DIGITS);
        return setting == null || setting.get("ValueDecimal") == null ? 0 : dec(setting.get("ValueDecimal")).intValue();
    }

    private String currency() {
        return settingString(SETTING_DEFAULT_CURRENCY, "CZK");
    }

    private String settingString(String id, String defaultValue) {
        Map<String, Object> setting = _store.findById("Setting", id);
        return setting == null || setting.get("ValueString") == null ? defaultValue : text(setting.get("ValueString"));
    }

    private Object paymentMode(Object paymentTypeId) {
        Map<String, Object> type = _store.findById("SalePaymentType", paymentTypeId);
        Object mode = type == null ? null : type.get("DefaultPaymentModeId");
        return mode != null ? mode : CASH_PAYMENT_MODE;
    }

    private String issuerName(Object sellerId) {
        Map<String, Object> user = _store.findById("User", sellerId);
        return user == null ? "" : (str(user, "FirstName") + " " + str(user, "LastName")).trim();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> configObject(String key) {
        Object value = _config.get(key);
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    private static String guessTable(Map<String, Object> entity) {
        if (entity.containsKey("paymentTypeId") && entity.containsKey("state")) {
            return "Sale";
        }
        if (entity.containsKey("saleId") && entity.containsKey("skuId")) {
            return "SaleItem";
        }
        return null;
    }

    private static Map<String, Object> success(Map<String, Object> entities, List<String> warnings) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("ResultState", "S");
        response.put("ErrorDescription", null);
        response.put("ErrorCode", null);
        response.put("WarningMesssages", warnings.isEmpty() ? null : String.join("\n", warnings));
        response.put("Entities", entities);
        return response;
    }

    private static Map<String, Object> failure(int code, String description) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("ResultState", "F");
        response.put("ErrorDescription", description);
        response.put("ErrorCode", (long) code);
        response.put("WarningMesssages", null);
        response.put("Entities", null);
        return response;
    }

    private static String nameUuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static String str(Map<String, Object> row, String key) {
        Object value = row.get(key);
        return value == null ? "" : value.toString();
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    /** An SfaDecimal on the wire: a string in plain notation. */
    private static String wire(BigDecimal value) {
        return value.toPlainString();
    }

    static BigDecimal dec(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && !((String) value).isEmpty()) {
            try {
                return new BigDecimal((String) value);
            } catch (NumberFormatException ex) {
                return BigDecimal.ZERO;
            }
        }
        return BigDecimal.ZERO;
    }
}
