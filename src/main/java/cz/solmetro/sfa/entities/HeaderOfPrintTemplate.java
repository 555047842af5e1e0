/*
 * Supplies the header text printed on documents. Default reads the controlled HEADER_OF_PRINT
 * setting in the van-selling settings. Custom is resolved on each asString call: it passes the
 * chest, this interface as the source key, a default text and the order id to
 * Chest.Default.takeDef, and returns the resulting text's string.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.entities.ControlledTextSetting;
import cz.solmetro.amber.text.TextWrap;

import java.util.UUID;

public interface HeaderOfPrintTemplate extends Chest.Source<Text, UUID> {
    final class Default extends TextWrap {
        public Default() {
            super(new ControlledTextSetting(CatalogContainer.Setting.VanSelling.HEADER_OF_PRINT));
        }
    }
    final class Custom implements Text {
        private final Chest chest;
        private final Text def;
        private final UUID orderId;
        /**
         * Uses a new Default as the default text.
         */
        public Custom(Chest chest, UUID orderId) { this(chest, new Default(), orderId); }
        public Custom(Chest chest, Text def, UUID orderId) {
            this.chest = chest;
            this.def = def;
            this.orderId = orderId;
        }
        @Override
        public String asString() throws Exception {
            return new Chest.Default(chest)
                .takeDef(HeaderOfPrintTemplate.class, def, orderId)
                .asString();
        }
    }

}
