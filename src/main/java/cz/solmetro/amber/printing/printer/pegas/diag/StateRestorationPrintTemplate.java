/*
 * FISKAL template that wraps the given starting state in a single StateRestorationPrintSection;
 * StateRestorationDiag builds it from the state read in its first round trip and sends it in the
 * second.
 */
package cz.solmetro.amber.printing.printer.pegas.diag;

import android.content.Context;

import cz.solmetro.amber.printing.printer.pegas.PegasState;
import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.StateRestorationPrintSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.printing.template.TemplateType;

import java.util.ArrayList;
import java.util.List;

public class StateRestorationPrintTemplate extends PrintTemplateBase {
	/**
	 * Passed unchanged to a new section each time getPrintSections is called.
	 */
	private PegasState _fromState;
	
	public StateRestorationPrintTemplate(PegasState fromState) {
		_fromState = fromState;
	}

	@Override
	public TemplateType getTemplateType() {
		return TemplateType.FISKAL;
	}

	@Override
	public List<IPrintSection> getPrintSections(Context context) {
		List<IPrintSection> sections = new ArrayList<>();
		
		sections.add(new StateRestorationPrintSection(_fromState));
		
		return sections;
	}
	
}
