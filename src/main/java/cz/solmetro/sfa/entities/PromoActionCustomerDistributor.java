/*
 * ORMLite binding of tblPromoActionCustomerDistributor rows with all behaviour inherited from
 * PromoActionCustomerDistributorBase; PromoAction loads them by promo action id and caches them.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.PromoActionCustomerDistributorBase;

import java.io.Serializable;

@DatabaseTable(tableName = "tblPromoActionCustomerDistributor")
public class PromoActionCustomerDistributor extends PromoActionCustomerDistributorBase implements Serializable {

    private static final long serialVersionUID = 50075007423306837L;
}
