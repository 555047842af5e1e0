/*
 * ActivityStoreCheckListFragment looks this up among its parents to filter its checks.
 */
package cz.solmetro.sfa.ui.storecheck;

import cz.solmetro.sfa.entities.StoreCheck;

/**
 * Supplies the store check that the store check detail screen and its tabs show.
 */
public interface IStoreCheckProvider {
    StoreCheck getStoreCheck();
}
