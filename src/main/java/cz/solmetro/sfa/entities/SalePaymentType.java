/*
 * Maps sale payment types to tblSalePaymentType through ORMLite; every field and behaviour comes
 * from the base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.SalePaymentTypeBase;

@DatabaseTable(tableName = "tblSalePaymentType")
public class SalePaymentType extends SalePaymentTypeBase
	{
	private static final long serialVersionUID = 1L;
	}
