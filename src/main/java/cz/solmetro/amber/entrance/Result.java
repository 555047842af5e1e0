/*
 * The outcome of startup initialization, applied to the entrance activity through doAction.
 */
package cz.solmetro.amber.entrance;

public interface Result {

    public void doAction(EntranceActivity activity) throws Exception;
}
