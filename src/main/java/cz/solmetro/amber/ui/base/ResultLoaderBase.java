/*
 * A background loader that wraps the result of the subclass's loadInBackgroundSafe in an
 * EntityResult. If any exception is thrown, not only SQLException, it is logged and returned
 * inside the EntityResult instead. Callers therefore inspect the result rather than catch
 * anything.
 */
package cz.solmetro.amber.ui.base;

import android.content.Context;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.EntityResult;

import java.sql.SQLException;

public abstract class ResultLoaderBase<T> extends AsyncTaskLoaderBase<EntityResult<T>> {

	public ResultLoaderBase(Context context) {
		super(context);
	}

	@Override
	public EntityResult<T> loadInBackground() {
		log("loadInBackground");

		try {
			T entity = loadInBackgroundSafe();
			return new EntityResult.Builder<T>().setEntity(entity).build();
		}
		catch (Exception e) {
			LogMessage.logException("ResultLoaderBase", e);
			return new EntityResult.Builder<T>().setException(e).build();
		}
	}

	protected abstract T loadInBackgroundSafe() throws SQLException;

}
