/*
 * Declares a checked exception with an optional message and a fixed serialVersionUID, which keeps
 * its serialized form compatible.
 */
package cz.solmetro.amber.common;

public class SfaException extends Exception{

    private static final long serialVersionUID = 6322445919417914938L;
    
    public SfaException(){
	super();
    }

    public SfaException(String message){
	super(message);
    }
}
