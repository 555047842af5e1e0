/*
 * Mutable holder of two values: a continue flag and a count of users ahead. Both are set through
 * setters and stay false and 0 until set.
 */
package cz.solmetro.amber.sync.utils;

public class SyncQueueCheckResult {
  
    private boolean _canSynchronizationContinue;
    private int _numberOfUsersInFrontOfMe;
    
    public boolean getCanSynchronizationContinue() {
        return _canSynchronizationContinue;
    }
    
    public void setCanSynchronizationContinue(boolean canSynchronizationContinue) {
        this._canSynchronizationContinue = canSynchronizationContinue;
    }
    
    public int getNumberOfUsersInFrontOfMe() {
        return _numberOfUsersInFrontOfMe;
    }
    
    public void setNumberOfUsersInFrontOfMe(int numberOfUsersInFrontOfMe) {
        this._numberOfUsersInFrontOfMe = numberOfUsersInFrontOfMe;
    }    
}
