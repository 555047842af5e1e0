/*
 * Maps the ORMLite table tblPrintReport onto PrintReportBase, which supplies every column.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.PrintReportBase;

@DatabaseTable(tableName = "tblPrintReport")
public class PrintReport extends PrintReportBase
{
	private static final long serialVersionUID = 1L;

	public PrintReport()
	{
	}

}
