/*
 * Server entry with a fixed id, name and URL. arrange sends the name as both name and extended
 * name, plus the URL, turns off URL editing and the selection flag, then updates the node.
 */
package cz.solmetro.amber.entities;

public class PredefinedServerInstance implements ServerInstance{

	private final String id, name, url;
	
	public PredefinedServerInstance(String id, String name, String url) {
		this.id = id;
		this.name = name;
		this.url = url;
	}
	
	@Override
	public String id() throws Exception {
		return id;
	}

	@Override
	public void arrange(Arrangement arrangement, Object node)
			throws Exception {
		arrangement.withName(name).withExtendedName(name).withUrl(url).withEditUrlAllowed(false)
		.withSelectionRequires(false)
		.update(node);
	}

}
