/*
 * Serializable holder of a single setting Id that builds no clauses.
 */
package cz.solmetro.amber.filters;

import java.io.Serializable;
import java.util.UUID;

public class SettingCoreFilter implements Serializable {
	private static final long serialVersionUID = -8059858900995619389L;
	public UUID Id;
}
