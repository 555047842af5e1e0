/*
 * Fiscal template for a copy of deposits and withdrawals between two dates, emitted as one
 * DepositWithdrawalCopySection built from the stored range. Both dates are required, and the
 * constructor throws if either is null.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.printing.section.DepositWithdrawalCopySection;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.template.TemplateType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DepositWithdrawalCopyPrintTemplate extends PrintTemplateBase implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final Date _from;
	private final Date _to;
	
	public DepositWithdrawalCopyPrintTemplate(Date from, Date to) {
		_from = from;
		_to = to;
		checkParameters();
	}
	
	@Override
	public TemplateType getTemplateType() {
		return TemplateType.FISKAL;
	}

	@Override
	public List<IPrintSection> getPrintSections(Context context) {
		final List<IPrintSection> sections = new ArrayList<IPrintSection>();
		sections.add(new DepositWithdrawalCopySection(_from, _to));
		return sections;
	}
	
	private void checkParameters() {
		// Either bound being null throws at construction, so getPrintSections always passes two
		// non-null dates.
		if (_from == null || _to == null) {
			throw new RuntimeException();
		}
	}

}
