/*
 * Binds BusinessRequestResolutionInfoBase to tblBusinessRequestResolutionInfo, adding only a
 * serialVersionUID; all behaviour comes from the base class.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.BusinessRequestResolutionInfoBase;

@DatabaseTable(tableName = "tblBusinessRequestResolutionInfo")
public class BusinessRequestResolutionInfo extends
        BusinessRequestResolutionInfoBase {

    private static final long serialVersionUID = 61326006470347838L;

}
