/*
 * ORMLite entity for tblBank that is named via INameProvider; all of its columns come from
 * BankBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.sfa.entities.base.BankBase;

import java.io.Serializable;

@DatabaseTable(tableName = "tblBank")
public class Bank extends BankBase implements Serializable, INameProvider {

	private static final long serialVersionUID = 1848134659334348489L;

	public Bank() {
    }
}
