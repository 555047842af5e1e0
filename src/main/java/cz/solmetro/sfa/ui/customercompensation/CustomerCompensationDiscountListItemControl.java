/*
 * Fills one list row for a compensation discount: SKU name, creation date, reason, piece count,
 * retail price, percent and total discount, plus the SKU's primary photo when one can be loaded.
 * view inflates the row layout. update looks up every child view again on each call, since its
 * ViewHolder is built locally and never stored on the view.
 */
package cz.solmetro.sfa.ui.customercompensation;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerCompensationDiscount;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.base.SettingBase;

import cz.solmetro.amber.entities.SfaDecimal;
import java.text.SimpleDateFormat;

public class CustomerCompensationDiscountListItemControl implements ListItemControl<CustomerCompensationDiscount>{
	
	private static class ViewHolder{
		TextView lblSkuName;
		TextView lblDate;
		TextView lblPscInDiscount;
		TextView lblDiscountReason;
		TextView lblRetailPrice;
		TextView lblPercent;
		TextView lblTotalDiscount;
		ImageView imgSku;
	}

	
	@Override
	public View view(ViewGroup parent) throws Exception {
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_compensation_discount_list_item, null);
	}

	@Override
	public void update(View view, CustomerCompensationDiscount item, int position) throws Exception {
		ViewHolder holder = new ViewHolder();
		
		holder.imgSku = (ImageView) view.findViewById(R.id.sku_image);
		
		holder.lblSkuName = (TextView)view.findViewById(R.id.lblSkuName);
		holder.lblDate = (TextView) view.findViewById(R.id.lblDate);
		holder.lblDiscountReason = (TextView)view.findViewById(R.id.lblDiscountReason);
		holder.lblPscInDiscount = (TextView)view.findViewById(R.id.lblPscInDiscount);
		holder.lblRetailPrice = (TextView)view.findViewById(R.id.lblRetailPrice);
		holder.lblPercent = (TextView)view.findViewById(R.id.lblPercent);
		holder.lblTotalDiscount = (TextView)view.findViewById(R.id.lblTotalDiscount);
		
		String createDate = SimpleDateFormat.getDateInstance().format(item.getCreateDateTime());
		
		holder.lblSkuName.setText(item.getSku().getName());
		holder.lblDate.setText(createDate);
		holder.lblDiscountReason.setText(item.getCustomerCompensationDiscountReason().getName());
		// The piece count is followed by the localized pcs label, so 5 becomes "5 " plus that
		// text.
		holder.lblPscInDiscount.setText(String.valueOf(item.getPcsInDiscount()) + " " + view.getContext().getString(R.string.pcs));
		holder.lblTotalDiscount.setText(TextUtils.formatPriceWithCurrency(item.getTotalDiscount()));
		
		// Divides the discount percent by 100 before calling formatPercent. First the scale is
		// widened to the discount rounding digits plus two, the two places that a division by 100
		// shifts the value.
		SfaDecimal discountPercent = item.getDiscountPercent().setScale(SettingBase.getRoundingDigits_Discount() + 2).divide(100);
		holder.lblPercent.setText(TextUtils.formatPercent(discountPercent));
		
		
		holder.lblRetailPrice.setText(TextUtils.formatPriceWithCurrency(item.getRetailPrice()));
		
		// The image stays visible only when the SKU exists, has a primary photo, its blob exists
		// and the file decodes; every other path hides it. Visibility is set on each path, so a
		// view that is updated again never keeps the previous state.
		Sku sku = SfaApp.getInstance().getDao(Sku.class).load(item.getSkuId());
		if(sku!=null && sku.getPrimaryPhotoUid()!=null){
			view.findViewById(R.id.sku_image).setVisibility(View.VISIBLE);
			Blob photoBlob = SfaApp.getInstance().getDao(Blob.class).load(sku.getPrimaryPhotoUid());
			// Decodes a downsampled bitmap for a 196 by 196 target instead of loading the
			// full-size image.
			Bitmap skuImage = photoBlob == null ? null : BitmapUtils.decodeSampledBitmapFromFile(
					photoBlob.getUniqueName(), 196, 196);
			if (skuImage != null) {
				ImageView img = (ImageView) view.findViewById(R.id.sku_image);
				img.setImageBitmap(skuImage);
			}
			else{
				view.findViewById(R.id.sku_image).setVisibility(View.GONE);
			}
		}
		else{
			view.findViewById(R.id.sku_image).setVisibility(View.GONE);
		}
	}

}
