/*
 * Chest source that turns a Sku into Text; Default wraps the SKU's own name, unchanged, in a
 * TextOf.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.text.TextOf;

public interface SkuName extends Chest.Source<Text, Sku> {

    final class Default implements SkuName {

        @Override
        public Text build(final Sku sku) {
            return new TextOf(sku.getName());
        }
    }
}
