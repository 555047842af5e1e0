/*
 * Groups fixed UUID constants in nested holder classes. Each value is parsed once when its holder
 * class is initialised, and UUID.fromString would fail that initialisation if a literal were
 * malformed.
 */
package cz.solmetro.amber.entities;

import java.util.UUID;

public final class CatalogContainerCore
{

	public static class OrgUnitTypes
	{
		public static final UUID REGION = UUID.fromString("2FE07881-ECB0-44C2-B80C-7570F19B588A");
		public static final UUID ORG_UNIT = UUID.fromString("874F1EFE-D037-486C-BE71-AAC93012BBFA");
		public static final UUID AREA = UUID.fromString("70E28C2F-2166-49F0-8AFE-CEFED51CAA6D");
	}

	public static class BlobTypes
	{
		public static final UUID TENANT_BIG_LOGO_TYPE_UUID = UUID.fromString("DB189C1E-0F33-4041-ACCB-4D67CDE1A1BA");
		public static final UUID TENANT_SMALL_LOGO_TYPE_UUID = UUID.fromString("C280AB97-EE77-457A-8C6F-23AD0F223ECE");

	}
}
