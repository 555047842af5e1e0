/*
 * Base for named groups of org units: it iterates a wrapped iterable and renders the units' names
 * as one text.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.text.Joined;
import cz.solmetro.amber.text.TextOf;

import java.util.Iterator;

public abstract class OrgUnitsWrap implements Iterable<OrgUnit>, Text
{
	private final Iterable<OrgUnit> origin;
	
	public OrgUnitsWrap(Iterable<OrgUnit> origin)
	{
		this.origin = origin;
	}

	@Override
	public Iterator<OrgUnit> iterator() 
	{
		return origin.iterator();
	}

	/**
	 * Maps each unit to its name and joins the names with "; ", so units named North and South
	 * give "North; South".
	 */
	@Override
	public String asString() throws Exception 
	{
		return new Joined("; ", new Mapped<OrgUnit, Text>((OrgUnit ou) -> new TextOf(ou.getName()), origin)).asString();
	}
}
