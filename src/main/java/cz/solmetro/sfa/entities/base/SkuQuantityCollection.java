/*
 * add merges amounts into an existing SkuQuantity for the same Sku. For example, add(a, 2) then
 * add(a, 3) leaves one entry for a holding 5.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.entities.Sku;

public class SkuQuantityCollection extends CollectionBase<SkuQuantity> {

   private static final long serialVersionUID = 5713393351438478499L;

   public void add(final Sku sku, SfaDecimal amount) {
      SkuQuantity quantity = this.find(sku);

      // find returns null when no entry matches, so a zero-amount entry is created and added
      // first, then increased below.
      if (quantity == null) {
         quantity = new SkuQuantity(sku.getId());
         add(quantity);
      }

      quantity.addAmount(amount);
   }

   public SkuQuantity find(final Sku sku) {
      return this.first(new CollectionQuery<SkuQuantity, Boolean>() {

         @Override
         public Boolean apply(SkuQuantity val) {
            // Each comparison loads the entry's Sku through the DAO and relies on Sku.equals, so a
            // lookup costs one load per entry scanned.
            return val.getSku().equals(sku);
         }
      });
   }

}
