/*
 * Combines Procedure with Serializable so that instances, including lambdas targeting this
 * interface, can be serialized.
 */
package cz.solmetro.amber.procedure;

import cz.solmetro.amber.Procedure;

import java.io.Serializable;

public interface SerializableProcedure<ARG> extends Procedure<ARG>, Serializable
{
}
