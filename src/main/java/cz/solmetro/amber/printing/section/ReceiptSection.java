/*
 * Models a receipt for printing: its total, trailing lines, payment description, optional custom
 * template, custom fields and an array of line items. The nested builders take values in any
 * order. On build they pass them to the constructors and turn the accumulated lists of post lines
 * and items into arrays. ReceiptType supplies the text that CustomFields writes for a receipt
 * type, and receive hands the finished section to the generator.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.printing.template.PrintTemplateBase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ReceiptSection implements IPrintSection {
    /**
     * Stored as given; nothing here checks it against the sum of the items' totals.
     */
    private final SfaDecimal _totalPrice;
    /**
     * Through the Builder, post lines keep the order in which addPostLine was called. The array is
     * returned by reference.
     */
    private final String[] _postLines;
    private final String _paymentDescription;
    private final PrintTemplateBase _customPrintTemplate;
    /**
     * A Builder with no items yields a zero-length array rather than null, though the constructor
     * itself accepts null.
     */
    private final Item[] _items;
    private final CustomFields _customFields;

    public ReceiptSection(SfaDecimal totalPrice, String deliveryNoteNumber, String[] postLines, String paymentDescription,
                          PrintTemplateBase customPrintTemplate, Item[] items, CustomFields customFields) {
        _totalPrice = totalPrice;
        _postLines = postLines;
        _paymentDescription = paymentDescription;
        _customPrintTemplate = customPrintTemplate;
        _items = items;
        _customFields = customFields;
    }

    public SfaDecimal getTotalPrice() {
        return _totalPrice;
    }

    public String[] getPostLines() {
        return _postLines;
    }

    public String getPaymentDescription() {
        return _paymentDescription;
    }

    public PrintTemplateBase getCustomPrintTemplate() {
        return _customPrintTemplate;
    }

    public Item[] getItems() {
        return _items;
    }

    public CustomFields getCustomFields() {
        return _customFields;
    }

    @Override
    public <PARAM> void receive(IPrintGenerator<PARAM> generator, PARAM param) {
        generator.generateSection(this, param);
    }

    // -- INNER CLASSES

    public static class Item {
        /**
         * Price per unit, amount and total price are stored separately. Price 2.50 with amount 4
         * need not come with total 10.00: getTotalPrice returns exactly what was passed in.
         */
        private final ItemType _type;
        private final UUID _receiptItemId;
        private final UUID _deliveryNoteItemId;
        private final UUID _saleItemId;
        private final UUID _skuId;
        private final UUID _itemTypeId;
        private final String _name;
        private final SfaDecimal _pricePerUnit;
        private final SfaDecimal _amount;
        private final String _unit;
        private final SfaDecimal _totalPrice;
        private final String _vatSymbol;
        private final SfaDecimal _vatRate;
        private final String _currency;
        /**
         * Both counts are primitive ints, so an Item built without setting them holds 0 rather
         * than null.
         */
        private final int _amountOfBasicUnits;
        private final int _amountOfMinUnits;

        /**
         * Sixteen positional arguments, including five UUIDs, four SfaDecimals and four Strings,
         * so swapped arguments of the same type still compile. The Builder names each one instead.
         */
        public Item(ItemType type, UUID receiptItemId, UUID deliveryNoteItemId, UUID saleItemId, UUID skuId,
                    UUID itemTypeId, String name,
                    SfaDecimal pricePerUnit, SfaDecimal amount, String unit, SfaDecimal totalPrice,
                    String vatSymbol, SfaDecimal vatRate, String currency, int amountOfBasicUnits,
                    int amountOfMinUnits) {
            _type = type;
            _receiptItemId = receiptItemId;
            _deliveryNoteItemId = deliveryNoteItemId;
            _saleItemId = saleItemId;
            _skuId = skuId;
            _itemTypeId = itemTypeId;
            _name = name;
            _pricePerUnit = pricePerUnit;
            _amount = amount;
            _unit = unit;
            _totalPrice = totalPrice;
            _vatSymbol = vatSymbol;
            _vatRate = vatRate;
            _currency = currency;
            _amountOfBasicUnits = amountOfBasicUnits;
            _amountOfMinUnits = amountOfMinUnits;
        }

        public ItemType getType() {
            return _type;
        }

        public UUID getReceiptItemId() {
            return _receiptItemId;
        }

        public UUID getDeliveryNoteItemId() {
            return _deliveryNoteItemId;
        }

        public UUID getSaleItemId() {
            return _saleItemId;
        }

        public UUID getSkuId() {
            return _skuId;
        }

        public UUID getItemTypeId() {
            return _itemTypeId;
        }

        public String getName() {
            return _name;
        }

        public SfaDecimal getPricePerUnit() {
            return _pricePerUnit;
        }

        public SfaDecimal getAmount() {
            return _amount;
        }

        public String getUnit() {
            return _unit;
        }

        public SfaDecimal getTotalPrice() {
            return _totalPrice;
        }

        public String getVatSymbol() {
            return _vatSymbol;
        }

        public SfaDecimal getVatRate() {
            return _vatRate;
        }

        public String getCurrency() {
            return _currency;
        }

        public int getAmountOfBasicUnits() {
            return _amountOfBasicUnits;
        }

        public int getAmountOfMinUnits() {
            return _amountOfMinUnits;
        }

        /**
         * Only stored on the item; no code in this file branches on the kind.
         */
        public enum ItemType {
            SALE,
            RETURN,
            NEGATIVE,
            VOID
        }

        /**
         * Each setter returns the builder for chaining. Fields left unset stay null, or 0 for the
         * two counts, and build does no validation. A builder given only setName therefore builds
         * an Item whose other getters return null or 0.
         */
        public static class Builder {
            private ItemType _type;
            private UUID _receiptItemId;
            private UUID _deliveryNoteItemId;
            private UUID _saleItemId;
            private UUID _skuId;
            private UUID _itemTypeId;
            private String _name;
            private SfaDecimal _pricePerUnit;
            private SfaDecimal _amount;
            private String _unit;
            private SfaDecimal _totalPrice;
            private String _vatSymbol;
            private SfaDecimal _vatRate;
            private String _currency;
            private int _amountOfBasicUnits;
            private int _amountOfMinUnits;

            public Builder setType(ItemType type) {
                _type = type;
                return this;
            }

            public Builder setReceiptItemId(UUID receiptItemId) {
                _receiptItemId = receiptItemId;
                return this;
            }

            public Builder setDeliveryNoteItemId(UUID deliveryNoteItemId) {
                _deliveryNoteItemId = deliveryNoteItemId;
                return this;
            }

            public Builder setSaleItemId(UUID saleItemId) {
                _saleItemId = saleItemId;
                return this;
            }

            public Builder setSkuId(UUID skuId) {
                _skuId = skuId;
                return this;
            }

            public Builder setItemTypeId(UUID itemTypeId) {
                _itemTypeId = itemTypeId;
                return this;
            }

            public Builder setName(String name) {
                _name = name;
                return this;
            }

            public Builder setPricePerUnit(SfaDecimal pricePerUnit) {
                _pricePerUnit = pricePerUnit;
                return this;
            }

            public Builder setAmount(SfaDecimal amount) {
                _amount = amount;
                return this;
            }

            public Builder setUnit(String unit) {
                _unit = unit;
                return this;
            }

            public Builder setTotalPrice(SfaDecimal totalPrice) {
                _totalPrice = totalPrice;
                return this;
            }

            public Builder setVatSymbol(String vatSymbol) {
                _vatSymbol = vatSymbol;
                return this;
            }

            public Builder setVatRate(SfaDecimal vatRate) {
                _vatRate = vatRate;
                return this;
            }

            public Builder setCurrency(String currency) {
                _currency = currency;
                return this;
            }

            public Builder setAmountOfBasicUnits(int amountOfBasicUnits) {
                _amountOfBasicUnits = amountOfBasicUnits;
                return this;
            }

            public Builder setAmountOfMinUnits(int amountOfMinUnits) {
                _amountOfMinUnits = amountOfMinUnits;
                return this;
            }

            /**
             * Uses the values set so far. The builder can be reused, and each call yields a new
             * Item.
             */
            public Item build() {
                return new Item(_type, _receiptItemId, _deliveryNoteItemId, _saleItemId, _skuId, _itemTypeId, _name,
                    _pricePerUnit, _amount, _unit, _totalPrice, _vatSymbol, _vatRate, _currency, _amountOfBasicUnits,
                    _amountOfMinUnits);
            }
        }
    }

    /**
     * Post lines and items accumulate in lists in call order, while each setter for the other
     * fields overwrites any earlier value.
     */
    public static class Builder {
        private SfaDecimal _totalPrice;
        private String _deliveryNoteNumber;
        /**
         * Starts empty so build yields a zero-length array when no line was added.
         */
        private List<String> _postLines = new ArrayList<String>();
        private String _paymentDescription;
        private PrintTemplateBase _customPrintTemplate;
        private List<Item> _items = new ArrayList<Item>();
        private CustomFields _customFields;

        public Builder setTotalPrice(SfaDecimal totalPrice) {
            _totalPrice = totalPrice;
            return this;
        }

        public Builder setDeliveryNoteNumber(String deliveryNoteNumber) {
            _deliveryNoteNumber = deliveryNoteNumber;
            return this;
        }

        /**
         * Appends without checks, so duplicates and null entries are kept as given.
         */
        public Builder addPostLine(String postLine) {
            _postLines.add(postLine);
            return this;
        }

        public Builder setPaymentDescription(String paymentDescription) {
            _paymentDescription = paymentDescription;
            return this;
        }

        public Builder setCustomPrintTemplate(PrintTemplateBase customPrintTemplate) {
            _customPrintTemplate = customPrintTemplate;
            return this;
        }

        public Builder addItem(Item item) {
            _items.add(item);
            return this;
        }

        public Builder setCustomFields(CustomFields customFields) {
            _customFields = customFields;
            return this;
        }

        public ReceiptSection build() {
            // Each build copies both lists into fresh arrays, so later addPostLine or addItem
            // calls on the same builder do not change a section already built. The template,
            // custom fields and Item objects themselves are shared.
            return new ReceiptSection(_totalPrice, _deliveryNoteNumber, _postLines.toArray(new String[_postLines.size()]),
                _paymentDescription, _customPrintTemplate, _items.toArray(new Item[_items.size()]), _customFields);
        }
    }

    /**
     * Define receipt type used for print
     */
    public enum ReceiptType {
        /**
         * Each print text equals its constant name. findReceiptType in CustomFields relies on this
         * when it reads the text back with valueOf; a print text that differs from its name would
         * make that read throw.
         */
        SALE("SALE"),
        CANCEL("CANCEL");

        private final String _printText;

        ReceiptType(String printText) {
            _printText = printText;
        }

        public String getPrintText() {
            return _printText;
        }
    }
}
