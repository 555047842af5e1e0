/*
 * Row type filled by ORMLite's raw row mapper from the grouped query in SalesSkuDao; its values
 * are only read back through the interface getters.
 */
package cz.solmetro.sfa.dao.wrapper;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.dao.SfaDecimalType;
import cz.solmetro.amber.entities.SfaDecimal;

public class SalesSkuWrapper implements ISalesSkuWrapper {
	
	/**
	 * These column names must match the aliases produced by SalesSkuDao.getForSkuGrouped, or the
	 * raw mapper cannot fill the fields.
	 */
	@DatabaseField(columnName="month", canBeNull=false)
	private int Month;

	@DatabaseField(columnName="year", canBeNull=false)
	private int Year;

	@DatabaseField(columnName="pcs_plan", canBeNull=false)
	private SfaDecimal PcsPlan;

	@DatabaseField(columnName="pcs_actual", canBeNull=false)
	private SfaDecimal PcsActual;

	/**
	 * Only the turnover fields name SfaDecimalType as persister class; the pcs fields declare
	 * none.
	 */
	@DatabaseField(columnName="turnover_plan", canBeNull=false, persisterClass=SfaDecimalType.class)
	private SfaDecimal TurnoverPlan;

	@DatabaseField(columnName="turnover_actual", canBeNull=false, persisterClass=SfaDecimalType.class)
	private SfaDecimal TurnoverActual;
	
	@Override
	public int getMonth() {
		return Month;
	}

	@Override
	public int getYear() {
		return Year;
	}

	@Override
	public SfaDecimal getPcsPlan() {
		return PcsPlan;
	}

	@Override
	public SfaDecimal getPcsActual() {
		return PcsActual;
	}

	@Override
	public SfaDecimal getTurnoverPlan() {
		return TurnoverPlan;
	}

	@Override
	public SfaDecimal getTurnoverActual() {
		return TurnoverActual;
	}

}
