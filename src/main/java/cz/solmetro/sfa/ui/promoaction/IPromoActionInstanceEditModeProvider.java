/*
 * Exposes a single PromoActionInstanceEditMode to whatever component asks for it.
 */
package cz.solmetro.sfa.ui.promoaction;

public interface IPromoActionInstanceEditModeProvider {
	PromoActionInstanceEditMode getPromoActionInstanceEditMode();
}
