/*
 * Edits a single customer compensation discount for one SKU inside an activity, shown as a dialog
 * or as a child fragment. A newInstance factory stores the activity, SKU and discount ids, and
 * onCreateView wires the fields. Each edit handler loads the discount through getDiscount, changes
 * one value, derives the dependent amounts and calls updateControls. updateControls rewrites every
 * field while _recalculating is set, so the watchers skip their own programmatic updates; it also
 * creates the discount on first display if none exists. onPause saves an active discount,
 * refreshes an owning customer complaint and asks a CustomerCompensationDiscountStep parent to
 * refresh its list.
 */
package cz.solmetro.sfa.ui.customercompensation;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.amber.utils.WindowUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CustomerCompensationDiscount;
import cz.solmetro.sfa.entities.CustomerCompensationDiscountReason;
import cz.solmetro.sfa.entities.CustomerComplaint;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.CustomerCompensationDiscountReasonFilter;
import cz.solmetro.sfa.ui.dialogs.PhotoViewDialogFragment;
import cz.solmetro.sfa.utils.CommonListAdapterUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DiscountSkuDetailFragment extends DialogFragmentBase
{
	/**
	 * _discountId stays null until a discount exists; createNewCustomerCompensationDiscount
	 * assigns it, and getDiscount loads by it.
	 */
	UUID _skuId, _discountId, _activityId;
	DiscountSkuListAdapter.AdapterItem _item = null;
	/**
	 * True only while updateControls writes values into the fields; the text watchers and the
	 * reason listener check it so that their own setText and setSelection calls do not trigger
	 * another recalculation.
	 */
	private boolean _recalculating = false;
	boolean _isReadOnly = false;
	Boolean _imgPhotoWasSet;

	TextView lblSkuName, lblDiscardConfirmation;
	EditText pscInDiscount, discountPercent, retailPrice, discoutPerUnit, priceAfterDiscount, note;
	TextView totalDiscount;
	Spinner _spReason;
	ImageView _imgPhoto;

	private SimpleEntityAdapter<CustomerCompensationDiscountReason> _reasonAdapter;

	/**
	 * Opens the editor from a list row; _discountId is null when the row has no discount yet, so
	 * one is created on first display.
	 */
	public static DiscountSkuDetailFragment newInstance(UUID activityId, DiscountSkuListAdapter.AdapterItem item)
	{
		DiscountSkuDetailFragment f = new DiscountSkuDetailFragment();
		f._activityId = activityId;
		f._item = item;
		f._skuId = item.getSkuId();
		f._discountId = item.getDiscount() == null ? null : item.getDiscount().getId();
		return f;
	}

	/**
	 * Opens the editor for an existing discount by building a list item from its SKU and id.
	 */
	public static DiscountSkuDetailFragment newInstance(UUID activityId, CustomerCompensationDiscount value)
	{
		DiscountSkuDetailFragment f = new DiscountSkuDetailFragment();
		f._activityId = activityId;
		f._item = new DiscountSkuListAdapter.AdapterItem(value.getSkuId(), value.getId());
		f._skuId = value.getSkuId();
		f._discountId = value.getId();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.discount_sku_detail_fragment, container, false);
		// Views are found and wired only when an activity id was supplied, because creating a
		// discount needs that activity; otherwise the fields stay null.
		if (_activityId != null)
			findViews(v);
		if (getDialog() != null)
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		WindowUtils.hideSoftKeyboard(getActivity());

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		// Only an existing Active discount is persisted here; an inactive one has already been
		// saved by updateControls when it became inactive, or never left its zero state.
		if (_discountId != null && getDiscount().getState().equals(EntityState.Active))
		{
			getDiscount().save();
			CustomerCompensationDiscount discount = getDiscount();
			// A discount owned by a customer complaint is stored with that complaint's server
			// type, so the complaint is reloaded and recalculated from its discounts after the
			// save.
			if (discount.getOwnerType() != null
					&& discount.getOwnerType().equals(getServerType(CustomerComplaint.class)))
			{
				CustomerComplaint customerComplaint = getDao(CustomerComplaint.class)
						.load(discount.getOwnerId());
				customerComplaint.updateByDiscounts();
			}
		}

		super.onPause();

		// The parent step list refreshes after the save, so it shows the new amounts.
		if (getParentFragment() != null && getParentFragment() instanceof CustomerCompensationDiscountStep)
		{
			((CustomerCompensationDiscountStep) getParentFragment()).updateList();
		}

	}

	private void findViews(View v)
	{
		lblSkuName = (TextView) v.findViewById(R.id.lblSkuName);
		lblSkuName.setText(_item.getSkuName());

		_spReason = (Spinner) v.findViewById(R.id.sp_customer_compensation_reason);
		// The listener is attached in a posted runnable, after findViews has run updateControls,
		// so the first selection set there does not overwrite the discount percent with the reason
		// default.
		_spReason.post(new Runnable()
		{
			@Override
			public void run()
			{
				_spReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{

						// Returns early when CommonListAdapterUtils.areSelectedTagsSame returns
						// true for this position.
						if (CommonListAdapterUtils.areSelectedTagsSame(_spReason, position, true)) return;

						final CustomerCompensationDiscountReason item = (CustomerCompensationDiscountReason) _spReason.getSelectedItem();

						getDiscount().setCustomerCompensationDiscountReason(item);

						// When the user picks a reason, its editable flag and default percent go
						// into discountPercent, and that field's watcher then recomputes the
						// amounts.
						if (!_recalculating)
						{
							discountPercent.setEnabled(item.getIsDiscountPercentEditable());
							discountPercent
									.setText(TextUtils.formatDecimal(item.getDefaultDiscountPercent()));
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});
			}
		});

		pscInDiscount = (EditText) v.findViewById(R.id.psc_in_discount);
		pscInDiscount.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				if (!_recalculating)
				{
					CustomerCompensationDiscount discount = getDiscount();
					try
					{
						// Empty text counts as 0 pieces; text that does not parse shows an error
						// and keeps the previous count.
						discount.setPcsInDiscount(editable.toString().isEmpty() ? 0 : Integer.valueOf(pscInDiscount.getText()
								.toString()));
					} catch (Exception e)
					{
						pscInDiscount.setError(getString(R.string.wrong_value));
					}
					// A value ending in "." is still being typed, so the recalculation waits;
					// otherwise updateControls would rewrite the field and lose the dot. Example:
					// per unit 30 with 4 pieces gives a total of 120.
					if (!editable.toString().endsWith("."))
					{
						discount.setTotalDiscount(discount.getDiscountPerUnit()
								.setScale(Setting.getRoundingDigits_Price())
								.multiply(discount.getPcsInDiscount()));

						updateControls();
					}
					// updateControls replaces the text, so the caret is moved back to the end for
					// further typing.
					pscInDiscount.setSelection(pscInDiscount.getText().length());
				}
			}
		});

		discountPercent = (EditText) v.findViewById(R.id.discount_percent);
		discountPercent.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void afterTextChanged(Editable editable)
			{

				// Commas become dots and spaces are removed so that locale-formatted input such as
				// "12,5" is checked as 12.5.
				String localValue = editable.toString().replace(",", ".").replace(" ", "");
				// Blank input and "0" are ignored, so the amounts are not recomputed until a
				// nonzero percent is entered.
				if (checkNullValues(localValue))
				{
					if (!_recalculating)
					{
						CustomerCompensationDiscount discount = getDiscount();

						try
						{
							// A percent above 100 shows an error and keeps the previous percent,
							// but the amounts below are still recomputed from it.
							if (Float.parseFloat(localValue) > 100)
							{
								discountPercent.setError(getString(R.string.discount_cannot_be_more_than_100_error));
							}
							else
							{
								discount.setDiscountPercent(new SfaDecimal(discountPercent.getText().toString()));
							}
						} catch (Exception e)
						{
							discountPercent.setError(getString(R.string.wrong_value));
						}

						if (!localValue.endsWith("."))
						{
							// Per unit is retail times percent over 100, then total is per unit
							// times pieces. Example: retail 200 at 15 percent gives 30 per unit,
							// and 4 pieces give 120.
							discount.setDiscountPerUnit(discount.getRetailPrice()
									.multiply(discount.getDiscountPercent())
									.setScale(Setting.getRoundingDigits_Price())
									.divide(100));
							discount.setTotalDiscount(discount.getDiscountPerUnit()
									.multiply(discount.getPcsInDiscount())
									.setScale(Setting.getRoundingDigits_Price()));

							updateControls();
						}
						discountPercent.setSelection(discountPercent.getText().length());
					}
				}
			}
		});

		retailPrice = (EditText) v.findViewById(R.id.retail_price);
		retailPrice.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				if (!_recalculating)
				{
					CustomerCompensationDiscount discount = getDiscount();
					try
					{
						// An empty retail price counts as zero, which makes per unit and total
						// zero as well.
						discount.setRetailPrice(editable.toString().isEmpty() ? SfaDecimal.ZERO : new SfaDecimal(
								retailPrice.getText().toString()));
					} catch (Exception e)
					{
						retailPrice.setError(getString(R.string.wrong_value));
					}

					if (!editable.toString().endsWith("."))
					{
						// The stored percent is kept, and the per-unit and total amounts follow
						// the new price. Example: 15 percent of a new price of 300 gives 45 per
						// unit.
						discount.setDiscountPerUnit(discount.getRetailPrice()
								.multiply(discount.getDiscountPercent())
								.setScale(Setting.getRoundingDigits_Price())
								.divide(100));
						discount.setTotalDiscount(discount.getDiscountPerUnit()
								.multiply(discount.getPcsInDiscount())
								.setScale(Setting.getRoundingDigits_Price()));

						updateControls();
					}
					retailPrice.setSelection(retailPrice.getText().length());
				}
			}
		});

		discoutPerUnit = (EditText) v.findViewById(R.id.discout_per_unit);
		discoutPerUnit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}


			@Override
			public void afterTextChanged(Editable editable)
			{
				if (!_recalculating)
				{
					String localValue = editable.toString();
					if (checkNullValues(localValue))
					{
						if (!_recalculating)
						{
							CustomerCompensationDiscount discount = getDiscount();
							try
							{
								// A per-unit discount above the retail price shows an error and
								// keeps the previous per-unit value.
								if (new SfaDecimal(localValue.trim()).moreThan(discount.getRetailPrice()))
								{
									discoutPerUnit.setError(getString(R.string.discount_per_unit_cannot_be_greater_then_regal_price));
								}
								else
								{
									discount.setDiscountPerUnit(new SfaDecimal(discoutPerUnit.getText().toString()));
								}
							} catch (Exception e)
							{
								discoutPerUnit.setError(getString(R.string.wrong_value));
							}
							if (!localValue.endsWith("."))
							{
								// The percent is derived back from per unit over retail. Example:
								// 30 on a retail price of 200 gives 15. It becomes zero when
								// retail is not positive, so there is no division by zero.
								discount.setDiscountPercent(discount.getRetailPrice().moreThan(SfaDecimal.ZERO) ?
										discount.getDiscountPerUnit().setScale(Setting.getRoundingDigits_Discount()).multiply(100)
												.divide(discount.getRetailPrice()) : SfaDecimal.ZERO);
								discount.setTotalDiscount(discount.getDiscountPerUnit().setScale(Setting.getRoundingDigits_Price())
										.multiply(discount.getPcsInDiscount()));
								updateControls();
							}
							discoutPerUnit.setSelection(discoutPerUnit.getText().length());
						}
					}
				}
			}
		});

		priceAfterDiscount = (EditText) v.findViewById(R.id.price_after_discount);
		priceAfterDiscount.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				if (!_recalculating)
				{
					// Typed text is not stored on the discount; updateControls overwrites it with
					// retail minus per unit, so this field only shows a derived value.
					updateControls();
					priceAfterDiscount.setSelection(priceAfterDiscount.getText().length());
				}
			}
		});
		totalDiscount = (TextView) v.findViewById(R.id.total_discount);

		note = (EditText) v.findViewById(R.id.note);

		note.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// This watcher does not check _recalculating, so it also runs when updateControls
				// writes the stored note back.
				getDiscount().setNote(note.getText().toString());
			}
		});

		_imgPhoto = (ImageView) v.findViewById(R.id.imgPhoto);

		try
		{
			// Loads the SKU's primary photo blob and decodes it; a failed load is only logged and
			// the image stays empty, and running out of memory also shows a toast.
			BlobArticle blobArticle = new BlobArticle(this::requireContext, _item.getSku().getPrimaryPhotoUniqueName());
			_imgPhoto.setImageBitmap(BitmapFactory.decodeStream(blobArticle.get()));
		} catch (Exception e)
		{
			e.printStackTrace();
		} catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			ScreenUtils.showToast(getActivity(), "OutOfMemoryError - Failed to load image data");
		}

		_imgPhoto.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// A full-size viewer opens only when the SKU has a primary photo id.
				if (_item != null && _item.getSku().getPrimaryPhotoUid() != null)
				{
					final PhotoViewDialogFragment fragment = PhotoViewDialogFragment.newInstance(null,
							_item.getSku().getPrimaryPhotoUid());
					fragment.show(getActivity().getSupportFragmentManager(), "show_photo");
				}
			}
		});

		lblDiscardConfirmation = (TextView) v.findViewById(R.id.lblDiscardConfirmation);

		// The first call fills the fields and, when no discount exists yet, creates and saves an
		// inactive one.
		updateControls();
	}

	/**
	 * Returns true only for non-null text that is not blank and not "0" once trimmed. Example: " 0
	 * " gives false, while "0.0" gives true.
	 */
	public static boolean checkNullValues(String value)
	{
		if (value != null)
		{
			String temp = value.trim();
			if (!temp.equals("") && !temp.equals("0")) return true;
		}
		return false;
	}


	/**
	 * Builds a zeroed Inactive discount for the current SKU, the activity's customer and the
	 * activity. It is saved only if at least one reason exists, and the first reason returned by
	 * the default filter is used.
	 */
	private CustomerCompensationDiscount createNewCustomerCompensationDiscount(DiscountSkuListAdapter.AdapterItem item)
	{
		ActivitySfa activitySfa = SfaApp.getInstance().getDao(ActivitySfa.class).load(_activityId);
		CustomerCompensationDiscount discount = new CustomerCompensationDiscount();
		// The id is taken before saving so that getDiscount can load the new entity afterwards.
		_discountId = discount.getId();
		discount.setSku(_item.getSku());
		discount.setCustomer(activitySfa.getCustomer());
		discount.setCreatedInActivity(activitySfa);
		discount.setCreateDateTime(new Date());
		discount.setNote("");
		discount.setState(EntityState.Inactive);
		discount.setRetailPrice(SfaDecimal.ZERO);
		discount.setDiscountPercent(SfaDecimal.ZERO);
		discount.setDiscountPerUnit(SfaDecimal.ZERO);
		discount.setTotalDiscount(SfaDecimal.ZERO);
		discount.setOwnerType("");

		CustomerCompensationDiscountReasonFilter filter = new CustomerCompensationDiscountReasonFilter();
		if (SfaApp.getInstance()
				.getDao(CustomerCompensationDiscountReason.class)
				.getByFilter(filter)
				.size() > 0)
		{
			CustomerCompensationDiscountReason reason = SfaApp.getInstance()
					.getDao(CustomerCompensationDiscountReason.class)
					.getByFilter(filter)
					.get(0);
			discount.setCustomerCompensationDiscountReason(reason);
			discount.save();
			// The list item is linked to the new discount so that loadReasons and later callers
			// can reach it through the item.
			item.setDiscount(discount);
			return discount;
		} else
		{
			// With no reason available nothing is saved, and the id is cleared so the next
			// updateControls tries to create the discount again.
			_discountId = null;
			ScreenUtils.showToast(getActivity(), "No CustomerCompensationDiscountReason was found!", Toast.LENGTH_LONG);
			return null;
		}
	}

	public void updateControls()
	{
		CustomerCompensationDiscount dc = getDiscount();
		_recalculating = true;
		if (dc == null)
		{
			dc = createNewCustomerCompensationDiscount(_item);
			if (dc == null) return;
		}

		// Reasons are loaded once, on the first pass, because they depend on the discount that may
		// have just been created.
		if (_reasonAdapter == null)
		{
			loadReasons();
		}
		if (dc.getCustomerCompensationDiscountReasonId() != null)
		{
			// The spinner is set to the position of the stored reason, loaded by id; a discount
			// without a reason shows the first entry.
			_spReason.setSelection(_reasonAdapter.getPosition(SfaApp.getInstance()
					.getDao(CustomerCompensationDiscountReason.class)
					.load(dc.getCustomerCompensationDiscountReasonId())));
		} else
		{
			_spReason.setSelection(0);
		}

		pscInDiscount.setText(String.valueOf(dc.getPcsInDiscount()));
		discountPercent.setText(TextUtils.formatDecimal(dc.getDiscountPercent()));
		retailPrice.setText(TextUtils.formatDecimal(dc.getRetailPrice()));
		discoutPerUnit.setText(TextUtils.formatDecimal(dc.getDiscountPerUnit()));
		// Price after discount is retail minus per unit, rounded to the price scale. Example: 200
		// minus 30 gives 170.
		SfaDecimal priceAfterDiscountCalc = dc.getRetailPrice()
				.subtract(dc.getDiscountPerUnit())
				.setScale(Setting.getRoundingDigits_Price());
		priceAfterDiscount.setText(TextUtils.formatDecimal(priceAfterDiscountCalc));
		totalDiscount.setText(TextUtils.formatDecimal(dc.getTotalDiscount()));

		// A positive total makes the discount Active, and onPause saves it. Dropping to zero from
		// Active saves it as Inactive at once and shows the discard notice; a discount that is
		// already inactive is left unchanged.
		if (dc.getTotalDiscount().moreThan(SfaDecimal.ZERO))
		{
			dc.setState(EntityState.Active);
			lblDiscardConfirmation.setVisibility(View.GONE);
		} else
		{
			if (dc.getState().equals(EntityState.Active))
			{
				dc.setState(EntityState.Inactive);
				SfaApp.getInstance().getDao(CustomerCompensationDiscount.class).save(dc);
				lblDiscardConfirmation.setVisibility(View.VISIBLE);
			}
		}

		note.setText(dc.getNote());
		_recalculating = false;
	}

	private void loadReasons()
	{
		// The reason list depends on the item's discount. A discount owned by a customer complaint
		// may only keep its own reason, while other discounts offer every reason allowed for
		// manual discounts, sorted by localized name.
		CustomerCompensationDiscount discount = _item.getItem();
		List<CustomerCompensationDiscountReason> list;
		if (discount.getOwnerType() != null
				&& discount.getOwnerType().equals(getServerType(CustomerComplaint.class)))
		{
			list = new ArrayList<>();
			list.add(discount.getCustomerCompensationDiscountReason());
		} else
		{
			CustomerCompensationDiscountReasonFilter filter = new CustomerCompensationDiscountReasonFilter();
			filter.isAllowedInManualDiscount = true;
			filter.sorting = new LocalizedColumnSorting("name", SortingDirection.ASC);
			list = SfaApp.getInstance().getDao(CustomerCompensationDiscountReason.class).getByFilter(filter);
		}

		// The adapter's formatter is given the not_set_filter string.
		_reasonAdapter = Utils.createSimpleEntityAdapter(getActivity(), list, new DefaultNameFormatter(
				R.string.not_set_filter));
		_spReason.setAdapter(_reasonAdapter);
	}

	private CustomerCompensationDiscount getDiscount()
	{
		// Every caller loads the discount from the DAO by _discountId, which gives null while no
		// discount has been created.
		return getDao(CustomerCompensationDiscount.class).load(_discountId);
	}

}
