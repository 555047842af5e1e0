/*
 * ORM entity mapped to table tblSetting; its columns and behaviour come from SettingBase, and this
 * class adds only serialization support.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.SettingBase;

import java.io.Serializable;

@DatabaseTable(tableName = "tblSetting")
public class Setting extends SettingBase implements Serializable
{
	private static final long serialVersionUID = 4801362345612260442L;
}
