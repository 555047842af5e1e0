/*
 * Configures the enum-collection persister base for SkuCatalogueType with a STRING SQL type,
 * exposed through one shared instance.
 */
package cz.solmetro.sfa.dao;

import com.j256.ormlite.field.SqlType;

import cz.solmetro.amber.dao.SfaEnumCollectionType;
import cz.solmetro.sfa.entities.SkuCatalogueType;

public class SkuCatalogueTypeCollectionType extends SfaEnumCollectionType
{
	private static final SkuCatalogueTypeCollectionType singleton = new SkuCatalogueTypeCollectionType();

	public static SkuCatalogueTypeCollectionType getSingleton()
	{
		return singleton;
	}

	private SkuCatalogueTypeCollectionType()
	{
		super(SqlType.STRING, new Class<?>[] { Enum.class });
	}

	protected SkuCatalogueTypeCollectionType(SqlType sqlType, Class<?>[] classes)
	{
		super(sqlType, classes);
	}

	/**
	 * Tells the base class which enum type to convert, since the private constructor only
	 * registers Enum.class.
	 */
	@Override
	protected Class<?> getEnumClass() {
		return SkuCatalogueType.class;
	
	}
}
