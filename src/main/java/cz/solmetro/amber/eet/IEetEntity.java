/*
 * Declares what an EET entity must provide: saving JSON data, reporting new, failed, confirmed and
 * temporary-receipt states, listing entities to upload, confirming and validating sale data, and
 * driving printing through a print template, a print activity and a finish step. Implementations
 * must be Serializable, because the interface extends it.
 */
package cz.solmetro.amber.eet;

import android.content.Context;

import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.printing.ui.IPrintingActivity;
import cz.solmetro.amber.utils.ResultCollection;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public interface IEetEntity extends Serializable {

    void saveData(Context context, JSONObject data) throws Exception;

    boolean isNew();

    boolean isFailed();

    boolean isConfirmed();

    boolean hasTemporaryReceipt();

    List<UploadableEntity> getEntitesToUpload();

    ResultCollection confirm(Context context) throws Exception;

    void onProcessCompleted(Context context);

    IPrintTemplate getPrintTemplate();

    ResultCollection checkSaleData(Context context);

    Boolean beforeFinish(IPrintingActivity printActivity);

    void finishPrint(Context context) throws Exception;

    void onSaleFailed();

    String getServerRequestName();

    String getPrintActivityTitle(Context context);

    boolean isReadyToPrint();

}
