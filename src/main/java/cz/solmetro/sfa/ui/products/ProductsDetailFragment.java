/*
 * Fills a read-only detail page for one SKU whose id arrives in the fragment arguments.
 * onCreateView loads the SKU once and writes names, codes, prices, VAT, shelf life, stock flags
 * and other attributes into the layout's text views. It then renders the first non-empty package
 * EAN as a barcode bitmap and decodes the primary photo from its stored blob file. Optional values
 * fall back to empty text, and failed or absent images are hidden.
 */
package cz.solmetro.sfa.ui.products;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.YesNoState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuOptimization;
import cz.solmetro.sfa.entities.SkuPackage;

import java.util.UUID;

public class ProductsDetailFragment extends FragmentBase {

	private UUID itemId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are mandatory; a missing item id key leaves itemId null.
		if (getArguments() == null) {
			throw new IllegalArgumentException();
		}
		if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
			itemId = (UUID) this.getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.products_detail_fragment, container, false);
		// All fields below are read from this single loaded instance.
		Sku sku = getSku();
		TextView txtTitle = view.findViewById(R.id.txtTitle);
		txtTitle.setText(sku.getName());

		TextView txt = view.findViewById(R.id.products_detail_data_short_name);
		txt.setText(sku.getShortName());

		txt = view.findViewById(R.id.products_detail_data_external_name);
		txt.setText(sku.getExternalName());

		txt = view.findViewById(R.id.products_detail_data_id);
		txt.setText(sku.getCode());

		txt = view.findViewById(R.id.products_detail_data_category);
		// Category and brand are optional, so a missing one shows as empty text rather than
		// failing.
		txt.setText(sku.getCategory() != null ? sku.getCategory().getHierarchyName() : "");

		txt = view.findViewById(R.id.products_detail_data_brand);
		txt.setText(sku.getBrand() != null ? sku.getBrand().getHierarchyName() : "");

		// The basic unit name is inserted into the three price and amount labels, for example
		// "price for unit" with the unit name filled in.
		String unitName = sku.getBasicUnit().getName();

		txt = view.findViewById(R.id.products_detail_price_pcs);
		txt.setText(getString(R.string.price_for_unit, unitName) + ":");
		txt = view.findViewById(R.id.products_detail_data_price_pcs);
		txt.setText(TextUtils.formatPriceWithCurrency(sku.getPricePerBasicUnit()));

		txt = view.findViewById(R.id.products_detail_data_vat_rate);
		// intValue drops any fraction, so a rate of 21 shows as "21 %" and 15.5 shows as "15 %".
		txt.setText(String.valueOf(sku.getVatRate().intValue()) + " %");

		txt = view.findViewById(R.id.products_detail_price_pcs_with_vat);
		txt.setText(getString(R.string.price_for_unit_with_vat, unitName) + ":");
		txt = view.findViewById(R.id.products_detail_data_price_pcs_with_vat);
		txt.setText(TextUtils.formatPriceWithCurrency(sku.getPricePerBasicUnitWithVAT()));

		txt = view.findViewById(R.id.products_detail_data_shelf_life);
		txt.setText(TextUtils.formatInteger(sku.getShelfLifeInMonths()));

		txt = view.findViewById(R.id.products_detail_sku_amount);
		txt.setText(getString(R.string.products_detail_sku_amount, unitName));

		// Without optimization data these stock and sale fields keep whatever text the layout
		// defines.
		SkuOptimization skuOptimization = sku.getSkuOptimization();
		if (skuOptimization != null) {
			txt = view.findViewById(R.id.products_detail_data_sku_amount);
			txt.setText(skuOptimization.getOnStockCount() != null ? TextUtils.formatDecimal(skuOptimization.getOnStockCount()) : "");
			txt = view.findViewById(R.id.lblDataIsInStock);
			txt.setText(YesNoState.toEnum(skuOptimization.getIsInStock()).getEntityName(getActivity()));
			txt = view.findViewById(R.id.lblDataIsOnSale);
			txt.setText(YesNoState.toEnum(skuOptimization.getIsOnSale()).getEntityName(getActivity()));
			txt = view.findViewById(R.id.lblDataIsOnSaleStartDate);
			txt.setText(skuOptimization.getIsOnSaleStartDate() != null ? skuOptimization.getIsOnSaleStartDate().toStringFormatted() : "");
			txt = view.findViewById(R.id.lblDataSubstituteSku);
			txt.setText(skuOptimization.getSubstituteSku() != null ? skuOptimization.getSubstituteSku().getName() : "");
		}
		txt = view.findViewById(R.id.products_detail_data_is_important);
		txt.setText(sku.getIsImportant() ? getResources().getString(R.string.yes) : getResources().getString(R.string.no));

		txt = view.findViewById(R.id.lblVolume);
		// The volume is formatted as litres and followed by its unit, giving "<litres> <unit>"; a
		// null volume gives empty text.
		txt.setText(sku.getVolume() == null ? ""
				: String.format("%s %s", TextUtils.formatLitre(sku.getVolume().doubleValue()), sku.getVolumeUnit()));
        txt = view.findViewById(R.id.country_of_origin);
        // Presence is decided by the country id, and the name is then read from the related
        // country object.
        txt.setText(sku.getCountryOfOriginId() == null ? "" : sku.getCountryOfOrigin().getName() );

		// The short and external name rows are collapsed with GONE when the text is empty, so they
		// take no space.
		view.findViewById(R.id.pnlShortName).setVisibility(sku.getShortName().isEmpty() ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.pnlExternalName).setVisibility(sku.getExternalName().isEmpty() ? View.GONE : View.VISIBLE);

		txt = view.findViewById(R.id.lblWebPageAddressLabel);
		txt.setText(R.string.web_page_address_label);
		txt = view.findViewById(R.id.lblWebPageAddress);
		txt.setText(sku.getWebPageAddress());

		txt = view.findViewById(R.id.products_detail_data_recommended_retail_price);
		txt.setText(sku.getRecommendedRetailPrice() != null ? TextUtils.formatPriceWithCurrency(sku.getRecommendedRetailPrice()) : "");

		ImageView ean13Image = view.findViewById(R.id.ean13);
		TextView ean13Text = view.findViewById(R.id.ean13_label);
		// first package with a non-empty EAN is rendered as a barcode
		String ean13 = null;
		for (SkuPackage skuPackage : sku.getPackages()) {
			if (!skuPackage.getEAN().isEmpty()) {
				ean13 = skuPackage.getEAN();
				break;
			}
		}
		if (ean13 != null) {
			try {
				EAN13Writer eanWriter = new EAN13Writer();
				// The 600 by 200 size is only a requested minimum. The matrix dimensions read
				// below decide the real bitmap size, and invalid EAN content makes encode throw,
				// which lands in the catch.
				BitMatrix eanBitMatrix = eanWriter.encode(ean13,
						BarcodeFormat.EAN_13, 600, 200);
				int height = eanBitMatrix.getHeight();
				int width = eanBitMatrix.getWidth();
				// Each matrix cell is copied to one pixel, black where a bar is set and white
				// elsewhere; RGB_565 needs no alpha channel.
				Bitmap eanBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						eanBitmap.setPixel(x, y, eanBitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
					}
				}
				if (eanBitmap != null) {
					ean13Image.setImageBitmap(eanBitmap);
					ean13Image.setVisibility(View.VISIBLE);
					ean13Text.setVisibility(View.VISIBLE);
					ean13Text.setText(ean13);
				} else {
					ean13Image.setVisibility(View.GONE);
					ean13Text.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				LogMessage.logException(ex);
				ean13Image.setVisibility(View.GONE);
				ean13Text.setVisibility(View.GONE);
			}
		} else {
			// With no EAN the image stays INVISIBLE, so it keeps its layout space; the label's
			// visibility is not changed here.
			ean13Image.setVisibility(View.INVISIBLE);
		}

		ImageView imageView = view.findViewById(R.id.image);
		// The photo file is named by the blob's unique name and decoded down-sampled to about 596
		// by 596. A missing blob or failed decode leaves the image INVISIBLE, as does a SKU
		// without a photo.
		if (sku.getPrimaryPhotoUid() != null) {
			Blob imageBlob = SfaApp.getInstance()
					.getDao(Blob.class).load(sku.getPrimaryPhotoUid());

			Bitmap bitmap = imageBlob == null ? null : BitmapUtils.decodeSampledBitmapFromFile(imageBlob.getUniqueName(),
					596, 596);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.INVISIBLE);
			}
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}
		return view;
	}


	private Sku getSku() {
		return getDao(Sku.class).load(itemId);
	}
}
