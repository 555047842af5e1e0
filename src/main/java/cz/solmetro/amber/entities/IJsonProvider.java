/*
 * Declares one method that hands out an object as JSON data.
 */
package cz.solmetro.amber.entities;

public interface IJsonProvider {

	Object getJsonData();
	
}
