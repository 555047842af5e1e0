/*
 * Runs the EET registration of a new sale by mapping the sale's SaleState onto the IEetEntity
 * steps. The states are NEW, CONFIRMED, READY_TO_PRINT and FAILED. checkSaleData and confirm hand
 * off to the sale's confirm validation and confirm. getEntitesToUpload and getServerRequestName
 * describe the request, and saveData stores the server's response. The sale's valid receipt is
 * printed, and finishPrint hands the last step to the sale. Every method reloads the sale through
 * getSale, so each step sees the state left by the step before it.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.eet.IEetEntity;
import cz.solmetro.amber.eet.utils.EntityUtils;
import cz.solmetro.amber.eet.utils.JsonCooperator;
import cz.solmetro.amber.entities.SequenceGeneratorData;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.printing.ui.IPrintingActivity;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptItem;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.SaleState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class SaleEetEntity implements IEetEntity {

	private static final long serialVersionUID = 1L;

	private final UUID _saleId;
	
	public SaleEetEntity(UUID saleId) {
		super();
		_saleId = saleId;
	}
	
	@Override
	public String getPrintActivityTitle(Context context) {
		return context.getString(R.string.sale_title, getSale().getDocumentNumber());
	}

	@Override
	public boolean isNew() {
		return getSale().getState() == SaleState.NEW;
	}

	@Override
	public boolean isConfirmed() {
		return getSale().getState() == SaleState.CONFIRMED;
	}

	@Override
	public boolean isReadyToPrint() {
		return getSale().getState() == SaleState.READY_TO_PRINT;
	}

	@Override
	public boolean isFailed() {
		return getSale().getState() == SaleState.FAILED;
	}

	@Override
	public ResultCollection checkSaleData(Context context) {
		ResultCollection result = new ResultCollection();

		result.add(getSale().getConfirmValidation(context));
		
		return result;
	}

	@Override
	public ResultCollection confirm(Context context) throws Exception {
		return getSale().confirm(context);
	}

	@Override
	public List<UploadableEntity> getEntitesToUpload() {
		Sale sale = getSale();
		List<UploadableEntity> entities = new ArrayList<UploadableEntity>();
		// The sequence data is looked up under the cash register id as a string and added only
		// when it exists, so the list never holds a null from that lookup. After it come the day
		// info, the activity, the sale and then all its items.
		SequenceGeneratorData saleGeneratorData = Sale.SALE_NUMBER_SEQUENCE_GENERATOR.getData(sale.getCashRegisterId().toString());
		if (saleGeneratorData != null) {
			entities.add(saleGeneratorData);
		}
		entities.add(sale.getUserDayInfo());
		entities.add(sale.getActivity());
		entities.add(sale);
		entities.addAll(sale.getItems());
		return entities;
	}

	@Override
	public void saveData(Context context, JSONObject json) throws Exception {
		// The response's sale, receipt and receipt-item collection are each written into their own
		// entity type.
		EntityUtils.processJson(json, "Sale", new JsonCooperator<Sale>(Sale.class));
		EntityUtils.processJson(json, "Receipt", new JsonCooperator<Receipt>(Receipt.class));
		EntityUtils.processJsonCollection(json, "ReceiptItems", new JsonCooperator<ReceiptItem>(ReceiptItem.class));
	}
	
	@Override
	public boolean hasTemporaryReceipt() {
		Receipt receipt = getSale().getValidReceipt();
		return receipt != null && receipt.getFiscalCode().isEmpty();
	}

	@Override
	public IPrintTemplate getPrintTemplate() {
		// The sale's valid receipt is printed through the non-fiscal template.
		Receipt receipt = getSale().getValidReceipt();
		return new SalesReceiptNonFiscalPrintTemplate(receipt.getId());
	}

	@Override
	public void finishPrint(Context context) throws Exception {
		getSale().finishPrint();
	}

	@Override
	public Boolean beforeFinish(IPrintingActivity activity) {
		return true;
	}

	@Override
	public void onSaleFailed() {
	}

	@Override
	public void onProcessCompleted(Context context) {
	}
	
	/**
	 * The sale is loaded fresh from the DAO on every call, so the state predicates always read the
	 * stored state.
	 */
	private Sale getSale() {
		return SfaApp.getInstance().getDao(Sale.class).load(_saleId);
	}

	@Override
	public String getServerRequestName() {
		return "RegisterEETSaleRequest";
	}
}
