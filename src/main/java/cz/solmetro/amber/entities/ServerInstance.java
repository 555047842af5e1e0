/*
 * A selectable server exposes an id and writes its data into a node through Arrangement. Each
 * with* method by default ignores its argument and returns this, so implementations override only
 * what they use; update(node) must always be provided.
 */
package cz.solmetro.amber.entities;

public interface ServerInstance {

	public static abstract class Arrangement{
		
		public Arrangement withEditUrlAllowed(boolean editUrlAllowed) throws Exception {
			return this;
		}

		public Arrangement withUrl(String url) throws Exception {
			return this;
		}
		
		public Arrangement withExtendedName(String extendedName) throws Exception {
			return this;
		}

		public Arrangement withSelectionRequires(boolean togetherWithOrgUnit) throws Exception {
			return this;
		}

		public Arrangement withName(String name) throws Exception {
			return this;
		}
		
		public abstract void update(Object node) throws Exception;
		
	}
	
	String id() throws Exception;
	void arrange(Arrangement arrangement, Object node) throws Exception;
	
}
