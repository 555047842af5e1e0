/*
 * Holds fixed catalog identifiers as public static final UUID constants, grouped into nested
 * static classes by kind of catalog record, so code can name a specific record by a known id
 * instead of looking it up. Each nested class parses its literals with UUID.fromString when the
 * JVM first initializes that class, so touching one group does not parse the others. The only
 * behaviour beyond constants is PaymentModes.getCashOnDelivery, which turns the CashOnDelivery id
 * into a PaymentMode entity through the application's DAO. All fields are final references, read
 * the same way by every caller.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.sfa.SfaApp;

import java.util.UUID;

/**
 * Container Class obsahujici pevna id z katalogovych tabulek
 */

public final class CatalogContainer {
	
	/**
	 * UUID.fromString reads hex digits in either case, so upper-case and lower-case literals in
	 * this file yield the same kind of value. UUID.equals compares all 128 bits, so compare ids
	 * against these constants with equals rather than ==, because a UUID read from storage is a
	 * separate object.
	 */
	public static class Countries {
		public static final UUID CZECH_REP = UUID.fromString("29157257-2202-4C66-913A-DC713E3E78E5");
		public static final UUID SLOVAKIA_REP = UUID.fromString("1CCE7D58-E5FE-48E0-9835-7FAC58E7D73A");
	}

	
	/**
	 * Two distinct item-type ids, so a document line's type can equal at most one of them.
	 */
	public static class FinancialDocumentItemTypes {
		public static final UUID PRODUCT_SALE = UUID.fromString("7CF05FD4-90F7-4915-944B-BF82A1183CF4");
		public static final UUID PACKAGING = UUID.fromString("34EDAFC9-043C-433A-A89F-476BAA034B36");
	}
	
	/**
	 * A single id in its own class, so initializing it parses only this one literal.
	 */
	public static class SkuCategories {
		public static final UUID SALE_PACKAGING_ID = UUID.fromString("35A4AB0C-90CD-445A-AFF3-25D1791BDA11");
	}
	
	/**
	 * Node-type ids inside a customer hierarchy. The hierarchy itself is named by
	 * CustomerHierarchies.OWNER at the end of the file, which is a separate constant.
	 */
	public static class CustomerHierarchyNodeTypes {
		public static final UUID HEADQUARTERS = UUID.fromString("8d7ac802-f4c8-45ca-a912-4e9049b37598");
		public static final UUID STORE = UUID.fromString("f4d343d0-9943-4ae4-a675-44b0691a0c90");
	}
	
	/**
	 * If a literal here is malformed, UUID.fromString throws IllegalArgumentException during class
	 * initialization. The first access to any member of this class then fails with
	 * ExceptionInInitializerError. Edits to these strings must keep the 8-4-4-4-12 hex layout, as
	 * in 6236344d-c534-4edc-a4c2-e70bfd1fda35.
	 */
	public static class ActivityTypes { 
		public static final UUID VISIT = UUID.fromString("6236344d-c534-4edc-a4c2-e70bfd1fda35");
		public static final UUID EXTRA_WITHOUT_ACTIVITY = UUID.fromString("BBF230EE-0D7D-40FA-A2D1-0C549D538425");
		public static final UUID SERVICE = UUID.fromString("2EB852C7-6D0A-462B-8CF4-8BAEF802BA87");
		public static final UUID TRAINING = UUID.fromString("D70492F5-E49C-46AD-906E-632FAC91B458");
		public static final UUID FIRM_MEETING = UUID.fromString("D32DF5B0-E18A-4561-BBCC-E7AEC63198C4");
		public static final UUID INVENTORY = UUID.fromString("56F61022-44C4-4E37-8347-11B1CA08503B");
		public static final UUID ACQUISITION_VISIT = UUID.fromString("4B803D48-334E-4474-AC0A-DF43185ADB35");
	}
	
	/**
	 * Blob-type ids, the largest group, with names covering customers, SKUs, questionnaires and
	 * questions, promo actions, presentations, activities, business requests, users, complaints
	 * and secondary placements. Adding an entry needs only a new constant; nothing in this file
	 * enumerates the group.
	 */
	public static class BlobTypes {
		public static final UUID CUSTOMER_BLOB_TYPE = UUID.fromString("157C0878-411E-48D4-9945-60D188D7FAF6");
		public static final UUID CUSTOMER_ATTACHMENT_TYPE = UUID.fromString("F6605CDE-9D39-4E22-B59D-9CEC78A62308");
		public static final UUID SKU_ATTACHMENT_TYPE = UUID.fromString("75E3E17D-9E4A-4D26-AAAA-8B9FB52D661B");
		public static final UUID SKU_PHOTO = UUID.fromString("F91BF358-C34C-4DC7-9735-FD87727EE55E");
		public static final UUID QUESTIONNAIRE_TYPE = UUID.fromString("D4689F6F-F724-4163-8C96-745030E10E43");
		public static final UUID QUESTION_PHOTO_TYPE = UUID.fromString("E68CFB7F-DE3F-423E-9F3F-50369305C30A");
		public static final UUID QUESTION_RESULT_PHOTO_TYPE = UUID.fromString("6615112F-C6CD-4758-BD47-69DBE78C74D8");
		public static final UUID PROMO_ACTION_ADMIN_DEFINED_TYPE = UUID.fromString("84FBFF1B-37EA-4898-874E-6376ED2419DE");
		public static final UUID PROMO_ACTION_USER_DEFINED_TYPE = UUID.fromString("1DA8A377-7F65-452F-B3BE-CF7F82923029");
		public static final UUID PRESENTATION_ITEM_TYPE = UUID.fromString("B81A0DFC-0659-4100-A6B2-B5BE311FF8B5");
		public static final UUID SKU_TYPE = UUID.fromString("F91BF358-C34C-4DC7-9735-FD87727EE55E"); 
		public static final UUID PROMO_ACTION_INSTANCE_BLOB_TYPE = UUID.fromString("79691229-9DEC-48F5-9BC3-85D78A0FEADC");
		public static final UUID QUESTION_TEMPLATE_TYPE = UUID.fromString("FAD28C73-31A6-4C81-BAF5-284277E80C5E");
		public static final UUID SECONDARY_PLACEMENT_INSTANCE_TYPE = UUID.fromString("0DF095BC-5BBA-42F5-82DB-26B574DCCDAC");
		public static final UUID ACTIVITY_PHOTO_TYPE = UUID.fromString("55C896A4-84F6-4384-87F1-41ABDF25A3E5");
		public static final UUID ACTIVITY_ATTACHMENT = UUID.fromString("C41B7A14-4076-4E96-B9D9-2143115DAE8F");
		public static final UUID BUSINESS_REQUEST_ATTACHMENT = UUID.fromString("74731E4F-3F42-4F42-9AA8-55185A5DFDB2");
		public static final UUID ACTIVITY_INVENTORY_ITEM_PHOTO = UUID.fromString("127327A2-F1EB-4423-90EF-156B13C0BD1A");
		public static final UUID USER_PHOTO = UUID.fromString("4445790C-4039-4B64-8568-918A9E210C80");
		public static final UUID SKU_CATEGORY_PHOTO = UUID.fromString("AECF11E5-B0CE-45A3-9362-31FF94CEBCBE");
		public static final UUID CUSTOMER_COMPLAINT_ATTACHEMENT = UUID.fromString("92E150B5-6634-4EB2-A3EF-5BEAC61BFC55");
		public static final UUID ACTIVITY_STORE_CHECK_PHOTO = UUID.fromString("1FDF2588-DD93-422E-A5B6-AD89072D3EE0");
		public static final UUID BUSINESS_REQUEST_PHOTO = UUID.fromString("75D390CC-7EB7-4FAA-B2EF-E16CE779BFB2");
		public static final UUID SECONDARY_PLACEMENT_INSTANCE_PHOTO = UUID.fromString("FFC23010-A0F2-447A-8B6B-021E34CEDC44");
		public static final UUID SECONDARY_PLACEMENT_INSTANCE_ATTACHMENT = UUID.fromString("E99E38E7-9CC0-4839-B7B9-36A93691A4DB");
		
	}

	/**
	 * Sub-type ids, kept apart from BlobTypes. None of these six values equals a BlobTypes
	 * constant. For example, QUESTION_RESULT_PHOTO_SUB_TYPE and
	 * BlobTypes.QUESTION_RESULT_PHOTO_TYPE are different UUIDs, so the two cannot stand in for
	 * each other.
	 */
	public static class BlobSubTypes {
		public static final UUID EXTERIOR_SUB_TYPE = UUID.fromString("2704CDF3-7876-4C85-943E-0C851E0BA5B0");
		public static final UUID INTERIOR_SUB_TYPE = UUID.fromString("F1F4472D-7EEF-452A-887A-3046E137AB1B");
		public static final UUID SECONDARY_PLACEMENT_SUB_TYPE = UUID.fromString("ACBFF2A3-7011-43E9-AAF9-350A625E553C");
		public static final UUID ACTION_SUB_TYPE = UUID.fromString("D4CC9C4F-2E61-4922-8357-B0811AC7B0AC");
		public static final UUID QUESTION_RESULT_SUB_TYPE = UUID.fromString("6E4A43CD-8087-4143-9820-7C693A4062C7");
		public static final UUID QUESTION_RESULT_PHOTO_SUB_TYPE = UUID.fromString("6D9DE07B-28CD-4E93-ADDA-D90A4C83554A");
	}
	
	/**
	 * Setting-type ids for org units. Several come in pairs split by order kind:
	 * DEFAULT_ORDERING_PACKAGE and ORDER_ITEM_PRICE_CHANGE_ALLOWED each have a FOR_TRANSFER and a
	 * FOR_DIRECT id, and MIN_SALE_UNIT has direct, transfer and sale variants. These pairs run
	 * parallel to the Transfer and Direct ids in OrderTypes, so code choosing a setting by order
	 * type must pick the matching member itself.
	 */
	public static class OrgUnitSettingTypes {
		public static final UUID DEFAULT_ORDERING_PACKAGE_FOR_TRANSFER = UUID.fromString("63073145-9358-4107-B2E0-9E19908CDB6D");
		public static final UUID ORDER_ITEM_PRICE_CHANGE_ALLOWED_FOR_TRANSFER = UUID.fromString("E92A26F3-E3B1-4B72-A4F3-5F49D920F5AA");
		public static final UUID DEFAULT_ORDERING_PACKAGE_FOR_DIRECT = UUID.fromString("5889FEA7-D20C-40BA-9C85-F88162E6EEDE");
		public static final UUID ORDER_ITEM_PRICE_CHANGE_ALLOWED_FOR_DIRECT = UUID.fromString("0DEB897A-01F2-4BEE-8148-B892B1BA9E08");
		public static final UUID MIN_SALE_UNIT_FOR_DIRECT_ORDER = UUID.fromString("0d684c83-deee-4b16-b7c1-a2054fc2bf09");
		public static final UUID MIN_SALE_UNIT_FOR_TRANSFER_ORDER = UUID.fromString("b5fcdabe-06b9-4195-bca2-cf114e914501");
		public static final UUID MIN_SALE_UNIT_FOR_SALE = UUID.fromString("ec9f503e-a2ea-4fc4-8d22-8c46ec097745");
		public static final UUID SALE_ITEM_PRICE_CHANGE_ALLOWED = UUID.fromString("2290DF5D-80CC-4F17-A554-53F23B2571B4");
		public static final UUID SECONDARY_PLACEMENT_DEFAULT_LOCATION = UUID.fromString("7B7CE1EA-A656-447B-A3C7-FE8C7460B078");
		public static final UUID SECONDARY_PLACEMENT_DEFAULT_STATUS = UUID.fromString("1E7FDF90-7652-46B2-A08F-7F512889A2EB");
		public static final UUID SECONDARY_PLACEMENT_DEFAULT_CATEGORY = UUID.fromString("4A5115AF-8CFD-4409-B484-D0C6D44434BE");
		public static final UUID SECONDARY_PLACEMENT_DEFAULT_SIZE = UUID.fromString("B3B59676-C2A4-4660-BBD0-209A946F618F");
		public static final UUID ACTIVITY_LIST_ITEM_LAYOUT = UUID.fromString("6D03B04A-66A6-4EA3-ADDE-3478FDE701BF");
		public static final UUID CUSTOMER_DETAIL_ACTIVITIES_ITEM_LAYOUT = UUID.fromString("042B5466-FA27-4284-9137-EC191E169167");
		public static final UUID CUSTOMER_LIST_ITEM_LAYOUT = UUID.fromString("C0EA4A48-D14B-40A5-9DFF-E017A0A9C36F");
		public static final UUID SKU_LIST_ITEM_LAYOUT = UUID.fromString("07A00941-1526-43AB-A77A-B0859821169C");
		/**
		 * The photo resolution and compression settings are separate ids, so each value is read on
		 * its own.
		 */
		public static final UUID PHOTO_MAX_RESOLUTION = UUID.fromString("95ECB0D9-5540-4355-864F-DCD08A49C2E0");
		public static final UUID PHOTO_COMPRESSION = UUID.fromString("2DBD1955-3070-4C54-83D3-F1430C6336C0");
		public static final UUID DEFAULT_ORDER_INFO_TYPE_FOR_TRANSFER_ORDER = UUID.fromString("85FEF64C-5EBF-4F17-95C2-3FC0E12A17DE");
		/**
		 * This shares its field name with Setting.ACTIVITY_DEFAULT_PLANNED_DURATION, but the two
		 * UUIDs differ. A lookup under one id will not find a value stored under the other, so
		 * always qualify the reference by its enclosing class.
		 */
		public static final UUID ACTIVITY_DEFAULT_PLANNED_DURATION = UUID.fromString("deb29847-4bce-4827-8030-d8afcc148d5d");
		public static final UUID ACTIVITY_STEP_ACTION_LIST_ITEM_LAYOUT = UUID.fromString("445a024d-2e23-45a9-9258-5441f398d688");
	}
	/**
	 * Permission ids only. This class performs no permission check; it supplies the values that
	 * checks elsewhere compare against. VIEW, MANAGE and CREATE variants of the same area, such as
	 * CUSTOMER_VIEW and CUSTOMER_MANAGE, are distinct ids, and holding one does not imply the
	 * other here.
	 */
	public static class Permission {
		public static final UUID PHOTO_CREATE_FROM_FILE = UUID.fromString("9D45A9FF-6959-4EB4-A50C-67429D46B435");
		public static final UUID CUSTOMER_VIEW = UUID.fromString("75A3EFA8-00CA-4F27-94D1-B483DBD17FB9");
		public static final UUID CUSTOMER_MANAGE = UUID.fromString("5e4e57f0-bbcf-4e8c-817e-a91e107a48d7");
		public static final UUID SKU_VIEW = UUID.fromString("B593D801-3D30-4B3C-8229-A421F436A245");
		public static final UUID ACTIVITY_VIEW = UUID.fromString("6B72857C-A96B-4F87-B5F1-3DDCBFFEC05F");
		public static final UUID PRESENTATION_VIEW = UUID.fromString("944874E5-BFFB-44CE-9D19-539B3ECC0ED4");
		public static final UUID WORK_PROCEDURE_VIEW = UUID.fromString("CBE71ADD-ECFF-41FD-B358-37D10667ADBF");
		public static final UUID MERCHANDISING_VIEW = UUID.fromString("82C2007A-F131-423E-9D4F-4E50CD589AEA");
		public static final UUID ACTIVITY_INVENTORY_VIEW = UUID.fromString("9E2BE26B-52EA-4021-8B1A-EB17F74F0372");
		public static final UUID BUSINESS_REQUEST_VIEW_LIST = UUID.fromString("C3D8B0F2-2DB8-4DFD-8256-F93DF4600874");
		public static final UUID BUSINESS_TARGET_VIEW = UUID.fromString("3CF55C45-D494-4612-8303-EF729DBF2BD8");
		public static final UUID POS_VIEW = UUID.fromString("CA2A413F-4374-42B1-B379-11CC6D644E68");
		public static final UUID SALE_VIEW = UUID.fromString("A6EC616E-264E-4D02-9B69-29343CBF7F28");
		public static final UUID CASH_REGISTER_VIEW = UUID.fromString("2888C19E-99A3-4488-A7D4-969B30581C08");
		public static final UUID PERSONAL_STORE_VIEW = UUID.fromString("E66B3A4C-9854-44BF-A2F7-B20885BF963D");
		public static final UUID QUESTIONNAIRE_VIEW = UUID.fromString("7517D63E-9E3A-45DB-A53E-811FF39986B8");
		public static final UUID SECONDARY_PLACEMENT_VIEW = UUID.fromString("49090018-E59A-4E54-8D36-12AA456E7375");
		public static final UUID PROMO_ACTION_VIEW = UUID.fromString("DDEF7E79-8FA2-4E37-B19E-98F7D2F1BCDF");
		public static final UUID SKU_CATALOGUE_VIEW = UUID.fromString("48BF22EB-2448-49DE-9CB6-8F3BF8A866FD");
		public static final UUID ORDER_MANAGE = UUID.fromString("2d5c68aa-95f0-46ea-b064-3f4b4b1cfa04");
		public static final UUID ORDER_CREATE = UUID.fromString("a5149213-c4e2-4515-a73e-1b9750b2d815");
		/**
		 * ACTIVITY_REALIZATION and ACTIVITY_REALIZATION_LIMITED are two separate ids, so a test
		 * for one does not match the other.
		 */
		public static final UUID ACTIVITY_REALIZATION = UUID.fromString("0EAE9DBA-330D-4D32-8F37-F680B5D7B6C2");
		public static final UUID ACTIVITY_REALIZATION_LIMITED = UUID.fromString("281B556D-DF1F-4254-ABB5-19967318D5AF");
		public static final UUID MAPS_FEATURES_OPTIMIZE_ROUTE = UUID.fromString("CCC416B8-1485-42C8-810B-A6226356320C");
		public static final UUID PERMISSION_ADMINISTRATE_APPLICATION = UUID.fromString("F5A9F686-3698-424C-886F-A8E0A00D47F7");
		public static final UUID JOURNEY_LOG_VIEW = UUID.fromString("416F5627-79B8-4171-B514-12DE3BED1EC2");
		public static final UUID JOURNEY_LOG_MANAGE = UUID.fromString("FDD0FAF9-D4D7-4DE1-8B8D-331EA6CE22D4");
		public static final UUID BUSINESS_CASE_VIEW = UUID.fromString("f847b672-f7c6-480a-af3c-e83618438bce");
		public static final UUID TRIP_TEMPLATE_VIEW = UUID.fromString("604e15c1-7011-4f2d-a63b-4ccfd73b76c6");
		public static final UUID TRIP_TEMPLATE_MANAGE = UUID.fromString("ada4e89f-42c4-4d01-b3e3-05b231f2abd6");
		public static final UUID CUSTOMER_STORE_VIEW = UUID.fromString("8620d18c-b49c-4a16-b6a8-65d33d8feb9e");
		public static final UUID CUSTOMER_COMPLAINT_VIEW = UUID.fromString("8754fb89-e6ed-4adb-874b-daa772c41e31");
		public static final UUID INVOICE_VIEW = UUID.fromString("a28cb3ac-e152-4adc-aab2-5e375989bf96");
		public static final UUID STORE_CHECK_MANAGE_ORDINAL_NUMBER = UUID.fromString("8cfe7eee-d7d6-4a6c-90c0-21c003aee014");		
		
	}
	/**
	 * General setting ids, with nested classes grouping complaint, location-tracking and
	 * van-selling settings. Initializing a nested static class does not initialize its enclosing
	 * class. Reading Setting.Complaints.PRICE_CALCULATION_TYPE therefore does not parse Setting's
	 * own three literals, and the reverse holds too.
	 */
	public static class Setting {
		public static final UUID CUSTOMERS_SCOPEDEF_RELATION_ENABLED = UUID.fromString("F87169DE-EA43-4091-9589-154823C66623");
		public static final UUID ORDER_REPROCESS_ITEMS_ON_ORDER_CHANGE = UUID.fromString("80E6126D-AF68-4A95-AD6B-A3BD913E86C3");
		public static final UUID ACTIVITY_DEFAULT_PLANNED_DURATION = UUID.fromString("2dc8ce3a-4872-4612-b76b-9a368c3a8ffd");
		
		/**
		 * Complaint-related setting ids; the two values differ and are looked up independently.
		 */
		public static class Complaints {
			public static final UUID DISCOUNTS_AND_COMPENSATIONS_ENABLED = UUID.fromString("D8747BF7-DDE3-458B-B354-2718D20C8A25");
			public static final UUID PRICE_CALCULATION_TYPE = UUID.fromString("E1BE33BA-240D-47AB-815C-8C05C65A13F8");
		}
		
		/**
		 * Recording and synchronization intervals have separate ids, so each can be configured
		 * without the other. ALLOW_AUTO_TRACKING is a third, independent id.
		 */
		public static class LocationTracking {
			public static final UUID ALLOW_AUTO_TRACKING = UUID.fromString("71FD4DA6-5825-40F3-A135-AA72764C2E8B");
			public static final UUID TIME_INTERVAL_OF_RECORDS = UUID.fromString("1E9683C9-22E2-4D7A-BB5B-AB61F652FC95");
			public static final UUID TIME_INTERVAL_OF_SYNCHRONIZATION = UUID.fromString("9529B08E-6E2C-452F-ABED-68E0DC172A3E");
		}
		
		/**
		 * Van-selling setting ids. MAX and GENERAL_MAX cash-sale limits are separate ids, as are
		 * the basic VAT rate and two reduced rates. Only the ids live here; the values, including
		 * the timeout that EET_REGISTER_SALE_TIMEOUT_MS names in milliseconds, are stored wherever
		 * these settings are loaded.
		 */
		public static class VanSelling {
			public static final UUID MAX_AMOUN_OF_CASH_SALE = UUID.fromString("CBD3C058-B368-4861-8645-A53F9EEDA720");
			public static final UUID GENERAL_MAX_AMOUN_OF_CASH_SALE = UUID.fromString("6C6B66AA-46EE-4E5F-8DB0-43239ACF9145");
			public static final UUID VAT_RATE_REDUCED_1 = UUID.fromString("3BA99DB2-C0AB-4EC4-8C52-CDD2D252B03D");
			public static final UUID VAT_RATE_REDUCED_2 = UUID.fromString("05C35F8C-3FA9-4456-994D-E721FAED93F6");
			public static final UUID VAT_RATE_BASIC = UUID.fromString("43ACE18F-15BC-4DFE-9863-F56A89204A43");
			public static final UUID HEADER_OF_PRINT = UUID.fromString("F94F99B5-AFCA-4762-B2A5-A35CF0953EFA");
			public static final UUID CUSTOMER_IS_SIMPLE_TAX_RECEIPT_ALLOWED_DEFAULT_VALUE = UUID.fromString("B9314F6C-702A-4557-9745-33DDED82B5D3");
			public static final UUID EET_REGISTER_SALE_TIMEOUT_MS = UUID.fromString("5CB6F179-4C47-41DD-8629-F3C9580AACCA");
			public static final UUID ROUNDING_DIGITS_RECEIPT_PRICE = UUID.fromString("853DF329-C554-4421-9AAF-1121A8B0B2AE");
		}
	}
	
	/**
	 * Payment-mode ids, using mixed-case field names unlike most groups. These ids differ from
	 * SalePaymentTypes: Cash is not SalePaymentTypes.CASH, and Invoice is not
	 * SalePaymentTypes.INVOICE.
	 */
	public static class PaymentModes {
		public static final UUID Cash = UUID.fromString("82268EF7-25E3-4BFF-BE06-5BF333DDF1C2");
		public static final UUID Invoice = UUID.fromString("9D5A1C1F-700A-427B-A744-285875E68912");
		public static final UUID Check = UUID.fromString("4AC93FF0-5722-4195-898A-183715562806");
		public static final UUID Exchange = UUID.fromString("8E501E2E-43D7-4EB4-A64A-E7241DD8714D");
		public static final UUID CashOnDelivery = UUID.fromString("71CF5668-C004-4489-8D8B-DAA19A1191D9");
		public static final UUID Collection = UUID.fromString("F07C57D9-C35E-452B-A523-EF0A1B09CC71");
		public static final UUID Slip = UUID.fromString("69ADF053-D257-406E-95F5-D2EEE041A607");
		public static final UUID Credit = UUID.fromString("3109FFC5-331E-4C1C-B3F1-C9B9413F69A2");
		public static final UUID Card = UUID.fromString("DC8354B6-64B3-4B0A-A5BD-8E47246DB2A0");
		/**
		 * Transfer here is a different UUID from OrderTypes.Transfer, despite the identical field
		 * name.
		 */
		public static final UUID Transfer = UUID.fromString("68836188-1006-4EC9-B96C-F71EBA3C7EC8");
		
		/* Note: The CASH_ON_DELIVERY payment mode is loaded lazily on each call.
		 */
		public final static PaymentMode getCashOnDelivery(){
			// The method goes through SfaApp.getInstance(), takes the DAO for PaymentMode and
			// loads by the CashOnDelivery id. It works only once the application singleton and its
			// DAOs are available, and it returns whatever load produces without further checks.
			// Each call performs a fresh lookup, so a caller that needs the entity repeatedly can
			// hold on to the returned value.
			return  SfaApp.getInstance().getDao(PaymentMode.class).load(CashOnDelivery);			
		}		
	}
	
	/**
	 * Order-type ids. Transfer and Direct line up with the FOR_TRANSFER and FOR_DIRECT pairs in
	 * OrgUnitSettingTypes.
	 */
	public static class OrderTypes {
		public static final UUID Transfer = UUID.fromString("c026fb3c-76aa-4fb9-88cb-0d9513249162");
		public static final UUID Direct = UUID.fromString("a44d2055-8872-4df1-8e48-65997c5c67dd");
	}
	
	/**
	 * Two distinct order-info ids. OrgUnitSettingTypes.DEFAULT_ORDER_INFO_TYPE_FOR_TRANSFER_ORDER
	 * is a setting-type id, not one of these two values.
	 */
	public static class OrderInfoTypes {
		public static final UUID SEND_TO_SUPPLIER = UUID.fromString("DCFE42FC-2425-4098-B08D-A915F1238B94");
		public static final UUID NOT_SEND_TO_SUPPLIER = UUID.fromString("B78A1B33-DA68-40BE-A9CC-3F4B831B0008");
	}
	
	/**
	 * Three distinct presentation-type ids; DOCUMENT and PRESENTATION do not share a value.
	 */
	public static class PresentationTypes {
		public static final UUID DOCUMENT = UUID.fromString("223B2386-5CD3-4069-A567-7E61070BADE1");
		public static final UUID PRESENTATION = UUID.fromString("AEA111F5-4E17-4F5B-922F-FC68F522C59A");
		public static final UUID SKU_INFO = UUID.fromString("E1561E66-F36C-496C-9C94-67740472EE1D");
	}
	/**
	 * CUSTOMER here and EntityTagTypes.CUSTOMER share a field name but hold different UUIDs, so
	 * always qualify the reference.
	 */
	public static class SkuStoreTypes {
		public static final UUID PERSONAL = UUID.fromString("FA3BC6FE-9921-4388-B5BB-5758737AF075");
		public static final UUID CENTRAL = UUID.fromString("FFA1064A-7BC8-4EAF-BAD8-99B9910A3093");
		public static final UUID CUSTOMER = UUID.fromString("4BAA4368-7980-4FC0-A585-ECC05C12399B");
	}
	/**
	 * Three cash-register type ids with distinct values, so at most one of them equals a given
	 * register's type id.
	 */
	public static class CashRegisterTypes {
		public static final UUID SIMPLE = UUID.fromString("79903FB1-84B0-4391-941D-BC4E9B8E5BF3");
		public static final UUID EET_CZ = UUID.fromString("64B020BD-9FB6-4D60-8396-555B99AB935B");
		public static final UUID FISCAL_MEMORY_SK = UUID.fromString("56E5C523-5C16-4A8D-B1BD-84895F225FC1");
	}
	/**
	 * The mixed naming (ForCompensation, PermanentPOS, SALE) is part of the public field names and
	 * must be referenced as written.
	 */
	public static class SkuStoreItemPurposes {
		public static final UUID ForCompensation = UUID.fromString("DC74979D-FEE9-426F-AB9F-C3D1C4A045A4");
		public static final UUID PermanentPOS = UUID.fromString("3DC81148-8BB3-41AB-B0B9-1356707660E5");
		public static final UUID SALE = UUID.fromString("5D94D2FD-6BBD-46BB-9C93-7B7F9CE3B846");
	}
	/**
	 * Four distinct movement reasons. Receipt and issue form one pair, and loading and picking
	 * form the other.
	 */
	public static class SkuMovementReasons {
		public static final UUID STORE_RECEIPT = UUID.fromString("424E7209-BD4E-4F6B-9D0C-72D008AAF648");
		public static final UUID STORE_ISSUE = UUID.fromString("69B9C6DB-86B2-4EB1-969B-E6D648145506");
		public static final UUID MATERIAL_LOADING = UUID.fromString("A8AD9491-CD9B-4CE7-B067-D6D6AAB9B126");
		public static final UUID MATERIAL_PICKING = UUID.fromString("D446CD5E-A7AF-4A26-BE36-A25F63E85F16");
	}
	
	/**
	 * Tag-type ids for two kinds of tagged entity.
	 */
	public static class EntityTagTypes {
		public static final UUID CUSTOMER = UUID.fromString("FB96C4C1-811F-4699-BAC4-D90809EB472D");
		public static final UUID PRODUCT = UUID.fromString("CC28A36D-0ABF-4734-B05B-8B4D0AE5E33F");
	}
	/**
	 * Sale payment ids, separate from PaymentModes; neither value equals any PaymentModes
	 * constant.
	 */
	public static class SalePaymentTypes {
		public static final UUID CASH = UUID.fromString("75DFA079-EB3F-452D-9A7F-5920C3BFFCF8");
		public static final UUID INVOICE = UUID.fromString("F0DBF334-5CD0-43F3-8CB9-01338B61A6B4");
	}
	/**
	 * The original and the copy of the same printed document are separate report ids. For example,
	 * CASH_RECEIPT_ORIGINAL and CASH_RECEIPT_COPY differ, so choosing the id chooses the variant.
	 */
	public static class PrintReports {
		public static final UUID CASH_RECEIPT_ORIGINAL = UUID.fromString("C98EF84F-1D52-49D8-BCE5-14E86178B411");
		public static final UUID CASH_RECEIPT_COPY = UUID.fromString("46557439-5D93-4FB2-BCC7-6F65051BD2DE");
		public static final UUID INVOICE_ORIGINAL = UUID.fromString("8391FC2C-9FBB-42BA-8185-C462CE7DE212");
		public static final UUID INVOICE_COPY = UUID.fromString("BAAA71C8-C5C1-422E-869F-C74BBA8803F0");
		public static final UUID COMPLAINT = UUID.fromString("9BB0DC7F-D576-414E-A705-B3B1A897AA69");
		public static final UUID SALE_DRAFT = UUID.fromString("1E2A9880-36C7-43EC-AF46-7FCF48FDCFE4");
	}
	/**
	 * A single hierarchy id in its own group; the node-type ids used with it are in
	 * CustomerHierarchyNodeTypes.
	 */
	public static class CustomerHierarchies { 
	    public static final UUID OWNER = UUID.fromString("7f029198-022e-4386-84d1-a73cc48e1868");
	}
}
