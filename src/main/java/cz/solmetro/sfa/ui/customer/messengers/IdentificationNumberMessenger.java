/*
 * Immutable, serializable carrier of IC and DIC strings with an Integer id, unlike its UUID-keyed
 * siblings.
 */
package cz.solmetro.sfa.ui.customer.messengers;

import java.io.Serializable;

public class IdentificationNumberMessenger implements Serializable {

	private static final long serialVersionUID = 5932188367556305563L;
	
	public final Integer id;
	public final String IC;
	public final String DIC;
	
	public IdentificationNumberMessenger(Integer id, String IC, String DIC) {
		super();
		this.id = id;
		this.IC = IC;
		this.DIC = DIC;
	}
}
