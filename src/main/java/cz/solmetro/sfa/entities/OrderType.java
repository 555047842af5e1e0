/*
 * ORMLite entity mapped to table tblOrderType; all of its fields and behaviour come from
 * OrderTypeBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.OrderTypeBase;

@DatabaseTable(tableName="tblOrderType")
public class OrderType extends OrderTypeBase
{
    private static final long serialVersionUID = -2058483160673172753L;
    
}
