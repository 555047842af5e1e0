/*
 * Immutable, serializable carrier of a customer id and its type and segment ids; the edit dialog
 * uses a null id to mean no selection.
 */
package cz.solmetro.sfa.ui.customer.messengers;

import java.io.Serializable;
import java.util.UUID;

public class TypeSegmentMessenger implements Serializable {

	private static final long serialVersionUID = -5634741466035663271L;

	public final UUID id;
	public final UUID typeId;
	public final UUID segmentId;
	
	public TypeSegmentMessenger(UUID id, UUID type, UUID segment) {
		super();
		this.id = id;
		this.typeId = type;
		this.segmentId = segment;
	}
}
