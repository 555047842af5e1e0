/*
 * Runs the EET registration of a sale cancellation by mapping the sale's SaleState onto the
 * IEetEntity steps. checkSaleData and confirm hand off to the sale's cancel validation and cancel.
 * getEntitesToUpload and getServerRequestName describe the request sent to the server, and
 * saveData stores the server's response. The print and finish methods work on the sale's
 * cancelling receipt. Every method reloads the sale through getSale, so each step sees the state
 * written by the step before it.
 */
package cz.solmetro.sfa.printing.vanselling;

import android.content.Context;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.eet.IEetEntity;
import cz.solmetro.amber.eet.utils.EntityUtils;
import cz.solmetro.amber.eet.utils.JsonCooperator;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.printing.ui.IPrintingActivity;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.Receipt;
import cz.solmetro.sfa.entities.ReceiptItem;
import cz.solmetro.sfa.entities.Sale;
import cz.solmetro.sfa.entities.SaleState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class SaleCancellationEetEntity implements IEetEntity {

	private static final long serialVersionUID = 1L;

	private final UUID _saleId;
	
	public SaleCancellationEetEntity(UUID saleId) {
		super();
		_saleId = saleId;
	}
	
	@Override
	public String getPrintActivityTitle(Context context) {
		return context.getString(R.string.cancel_sale_title, getSale().getDocumentNumber());
	}

	@Override
	public boolean isNew() {
		return getSale().getState() == SaleState.REALIZED;
	}

	@Override
	public boolean isConfirmed() {
		return getSale().getState() == SaleState.CANCELATION_REQUESTED;
	}

	@Override
	public boolean isReadyToPrint() {
		return getSale().getState() == SaleState.READY_TO_PRINT_CANCELATION;
	}

	@Override
	public boolean isFailed() {
		return getSale().getState() == SaleState.REALIZED;
	}

	@Override
	public ResultCollection checkSaleData(Context context) {
		ResultCollection result = new ResultCollection();

		result.add(getSale().getCancelValidation(context, null));

		if (!getSale().getValidReceipt().isEetType()) {
			result.addError(context.getString(R.string.receipt_is_not_eet));
		}

		return result;
	}

	@Override
	public ResultCollection confirm(Context context) throws Exception {
		return getSale().cancel(context, null);
	}

	@Override
	public List<UploadableEntity> getEntitesToUpload() {
		Sale sale = getSale();
		List<UploadableEntity> entities = new ArrayList<UploadableEntity>();
		final ITenant currentTenant = DbAdapter.getInstance().getCurrent();
		entities.add(UserDayInfoProxy.getOrCreate(SfaDate.getToday()).getDayInfo(currentTenant));
		entities.add(sale);
		return entities;
	}

	@Override
	public void saveData(Context context, JSONObject json) throws Exception {
		EntityUtils.processJson(json, "Sale", new JsonCooperator<Sale>(Sale.class));
		EntityUtils.processJson(json, "CancelledReceipt", new JsonCooperator<Receipt>(Receipt.class));
		EntityUtils.processJson(json, "Receipt", new JsonCooperator<Receipt>(Receipt.class));
		EntityUtils.processJsonCollection(json, "ReceiptItems", new JsonCooperator<ReceiptItem>(ReceiptItem.class));
	}
	
	@Override
	public boolean hasTemporaryReceipt() {
		Receipt receipt = getSale().getCancellingReceipt();
		return receipt != null && receipt.getFiscalCode().isEmpty();
	}

	@Override
	public IPrintTemplate getPrintTemplate() {
		Receipt receipt = getSale().getCancellingReceipt();
		return new SalesReceiptNonFiscalPrintTemplate(receipt.getId());
	}

	@Override
	public void finishPrint(Context context) throws Exception {
		getSale().finishCancellationPrint();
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
	 * The sale is loaded fresh from the DAO on every call, with nothing cached in this object.
	 */
	private Sale getSale() {
		return SfaApp.getInstance().getDao(Sale.class).load(_saleId);
	}

	@Override
	public String getServerRequestName() {
		return "RegisterEETSaleCancellationRequest";
	}
}
