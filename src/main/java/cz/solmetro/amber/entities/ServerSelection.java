/*
 * Iterable set of servers with a current choice, a way to change it, lookup by id, and a Chest
 * source type.
 */
package cz.solmetro.amber.entities;

import cz.solmetro.amber.Chest;

public interface ServerSelection extends Iterable<ServerInstance> {

	ServerInstance current() throws Exception; 
	void change(ServerInstance server) throws Exception;
	ServerInstance instanceOf(String serverId) throws Exception;
	
	public static interface Source extends Chest.Source<ServerSelection, Void>{}
}
