/*
 * Lists the sales plan levels, SKU or category, each with a one-character code and a label
 * resource.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;

public enum SalesPlanLevelType implements ISfaEnum
	{
	SkuLevel('S',R.string.sales_plan_level_type_sku_level),
	CategoryLevel('C',R.string.sales_plan_level_type_category_level);	
		
	private char _value;
	
	@Override
	public char getValue()
		{
		return _value;
		}
	
	private int _resourceId;
	
	public int getResourceId()
		{
		return _resourceId;
		}
	
	private SalesPlanLevelType(char value, int resourceId)
		{
		_value = value;
		_resourceId = resourceId;
		}

	/**
	 * Accepts either the code or the constant name, so "C" and "CategoryLevel" both give
	 * CategoryLevel. A null or unmatched string throws IllegalArgumentException.
	 */
	public static SalesPlanLevelType toEnum(String value)
		{
			for(SalesPlanLevelType salesPlanType: values())
				{
					// For each constant the code is compared before the name.
					if(Character.toString(salesPlanType.getValue()).equals(value)) return salesPlanType;
					if(salesPlanType.name().equals(value)) return salesPlanType;
				}
			throw new IllegalArgumentException("Invalid LocationType value: " + value);	
		}
	}
