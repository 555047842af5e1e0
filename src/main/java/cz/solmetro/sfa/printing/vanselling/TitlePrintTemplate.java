/*
 * Prints a single text line holding a header taken from literal text or a string resource id. The
 * header is wrapped in StrRes and resolved only when sections are requested.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.printing.section.IPrintSection;
import cz.solmetro.amber.printing.section.TextPrintSection;
import cz.solmetro.amber.printing.template.PrintTemplateBase;
import cz.solmetro.amber.utils.StrRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TitlePrintTemplate extends PrintTemplateBase implements Serializable {

	private static final long serialVersionUID = 1L;

	private StrRes _header;

	public TitlePrintTemplate(String text) {
		_header = new StrRes(text);
	}

	public TitlePrintTemplate(int headerResourceId) {
		_header = new StrRes(headerResourceId);
	}

	@Override
	public List<IPrintSection> getPrintSections(Context context) {
		List<IPrintSection> sections = new ArrayList<IPrintSection>();
		sections.add(new TextPrintSection(getHeader(context)));
		return sections;
	}

	private String getHeader(Context context) {
		// Uppercased with the device's default locale, so casing follows the current locale
		// setting.
		return _header.getText(context).toUpperCase(Locale.getDefault());
	}

}
