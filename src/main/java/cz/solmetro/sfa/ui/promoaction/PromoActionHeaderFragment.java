/*
 * Shows the read-only header details of a promo action: name, code, validity and action date
 * ranges, type, promotion mode, basic price use, comment and two check flags. The promo action is
 * obtained from the nearest ancestor implementing IPromoActionProvider. The views are filled once,
 * in onActivityCreated. Each value goes through its PromoAction.Properties descriptor, which
 * receives the caption view and the value view together.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.RecurrenceMode;
import cz.solmetro.sfa.ui.listeners.IPromoActionProvider;

public class PromoActionHeaderFragment extends FragmentBase {

    @IView private TextView lblNameLabel;
    @IView private TextView lblName;
    @IView private TextView lblCodeLabel;
    @IView private TextView lblCode;
    @IView private TextView lblValidFromLabel;
    @IView private TextView lblValidFrom;
    @IView private TextView lblValidToLabel;
    @IView private TextView lblValidTo;
    @IView private TextView lblActionFromLabel;
    @IView private TextView lblActionFrom;
    @IView private TextView lblActionToLabel;
    @IView private TextView lblActionTo;
    @IView private TextView lblTypeLabel;
    @IView private TextView lblType;
    @IView private TextView lblPromotionModeLabel;
    @IView private TextView lblPromotionMode;
    @IView private TextView lblUseSkuBasicPriceLabel;
    @IView private TextView lblUseSkuBasicPrice;
    @IView private TextView lblComment;
    @IView private CheckBox chbIsCheckMandatory;
    @IView private TextView lblIsCheckMandatoryLabel;
    @IView private CheckBox chbIsCheckOneTime;
    @IView private TextView lblIsCheckOneTimeLabel;

    public PromoActionHeaderFragment() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.promo_action_header_fragment;
    }

    public static PromoActionHeaderFragment newInstance() {
        PromoActionHeaderFragment fragment = new PromoActionHeaderFragment();
        return fragment;
    }

    /**
     * Controls are filled here because the promo action comes from an ancestor and must be
     * reachable when this runs. Later changes to the promo action are not shown until the fragment
     * runs this again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateControls();
    }

    /**
     * Every call asks the ancestor again, so the result is whatever that provider returns now;
     * nothing is cached in this fragment.
     */
    private PromoAction getPromoActionFromParent() {
        return this.getParent(IPromoActionProvider.class, true).getPromoAction();
    }

    private void updateControls()
    {
        PromoAction promoAction = this.getPromoActionFromParent();

        // Each descriptor gets both the caption view and the value view, so it can handle the
        // caption as well as the text. The date ranges are split into separate from and to fields.
        PromoAction.Properties.NAME.updateControlText(this.lblNameLabel, this.lblName, promoAction.getName());
        PromoAction.Properties.CODE.updateControlText(this.lblCodeLabel, this.lblCode, promoAction.getCode());
        PromoAction.Properties.VALID_FROM.updateControlText(this.lblValidFromLabel, this.lblValidFrom, promoAction.getValidRange().getFrom());
        PromoAction.Properties.VALID_TO.updateControlText(this.lblValidToLabel, this.lblValidTo, promoAction.getValidRange().getTo());
        PromoAction.Properties.ACTION_FROM.updateControlText(this.lblActionFromLabel, this.lblActionFrom, promoAction.getActionRange().getFrom());
        PromoAction.Properties.ACTION_TO.updateControlText(this.lblActionToLabel, this.lblActionTo, promoAction.getActionRange().getTo());
        PromoAction.Properties.ACTION_TYPE.updateControlText(this.lblTypeLabel, this.lblType, promoAction.getActionType());
        PromoAction.Properties.PROMOTION_MODE.updateControlText(this.lblPromotionModeLabel, this.lblPromotionMode, promoAction.getPromotionMode());
        PromoAction.Properties.USE_SKU_BASIC_PRICE.updateControlText(this.lblUseSkuBasicPriceLabel, this.lblUseSkuBasicPrice, promoAction.getUseSkuBasicPrice());
        // The comment has no caption view, so it uses the overload that takes only the value view.
        PromoAction.Properties.COMMENT.updateControlText(this.lblComment, promoAction.getComment());
        PromoAction.Properties.IS_CHECK_MANDATORY.updateControl(this.chbIsCheckMandatory, promoAction.getIsCheckMandatory());
        // The entity has no boolean for one-time checks, so it is derived. The box is checked only
        // when the recurrence mode equals ONE_TIME and is unchecked for any other mode.
        this.chbIsCheckOneTime.setChecked(promoAction.getRecurrenceMode().equals(RecurrenceMode.ONE_TIME));
    }
}
