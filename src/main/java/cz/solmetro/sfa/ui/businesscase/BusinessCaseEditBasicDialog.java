/*
 * Provides the edit dialog for a business case's name, type, crucial contact and description. The
 * dialog keeps a `Content` in its bag and builds a form whose controls read and write that
 * object's fields directly. Edits therefore stay in memory until `confirm()` copies them onto a
 * freshly loaded `BusinessCase` entity and saves it. `Content.load()` queries the current values,
 * the type and contact option cursors and the editable flag. Every field is enabled or disabled by
 * that flag, while confirming asks `IsBusinessCaseEditable` again.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.dao.CursorValue;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.DialogFragmentBase2;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.BagItemId;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.EditableFieldsControl;
import cz.solmetro.amber.ui.base.controls.common.Field;
import cz.solmetro.amber.ui.base.controls.common.LongTextEditControl;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.common.SegmentControl;
import cz.solmetro.amber.ui.base.controls.common.SelectEditControl;
import cz.solmetro.amber.ui.base.controls.common.StandardField;
import cz.solmetro.amber.ui.base.controls.common.TextEditControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.PersonText;

import java.util.Date;
import java.util.UUID;

public class BusinessCaseEditBasicDialog extends DialogFragmentBase2 {
	
	/**
	 * Bag-held form state; every getter and setter lambda in `control()` goes through
	 * `content.value()`, so all fields share this one `Content` instance.
	 */
	private final BagItem<Content> content;

	public BusinessCaseEditBasicDialog() {
		final var dialog = this;
		
		// The bag key joins the `Content` class name with this dialog's class name. The factory
		// reads the business case id from the fragment arguments only when the bag has to create a
		// new `Content`.
		content = new BagItem<>(
				() -> dialog.bag(),
    			new BagItemId(() -> Content.class.getName(), BusinessCaseEditBasicDialog.class.getName()),
    			Content.class,
    			() -> new Content(new Args(getArguments()).businessCaseId())
			);
	}
	
	@Override
	protected CharSequence title() {
		return getString(R.string.business_case_change);
	}

	@Override
	protected Control control() throws Exception {
		final var dialog = this;
		// The progress control is handed `content`, and the form is nested inside it. A text, two
		// selects and a long text each bind to one `Content` field and take their enabled state
		// from `isEditable`.
		return new ProgressControl(
			this::requireContext,
			() ->  dialog.bag(),
			() -> "c60eda04-4e77-4d0e-94cf-f70a13b50864",
			content,
			new SegmentControl(this::requireContext,
				new Control[] {
					new EditableFieldsControl(
						this::requireContext,
						new Field[] {
							new StandardField(
								this::requireContext,
								R.string.name,
								new TextEditControl(
									this::requireContext,
									() -> content.value().name,
									name -> content.value().name = name
								),
								new ControlState.EnabledDisabled2(
									() -> content.value().isEditable
								)
							),
							new StandardField(
								this::requireContext,
								R.string.type,
								new SelectEditControl(
									this::requireContext,
									() -> content.value().types,
									() -> content.value().typeId,
									typeId -> content.value().typeId = typeId
								),
								new ControlState.EnabledDisabled2(
									() -> content.value().isEditable
								)
							),
							new StandardField(
								this::requireContext,
								R.string.crucial_contact,
								new SelectEditControl(
									this::requireContext,
									() -> content.value().contacts,
									cursor -> new PersonText(
											() -> cursor.getString(cursor.getColumnIndex("first_name")),
											() -> cursor.getString(cursor.getColumnIndex("last_name")))
										.asString(),
									() -> content.value().contactId,
									contactId -> content.value().contactId = contactId
								),
								new ControlState.EnabledDisabled2(
									() -> content.value().isEditable
								)
							),
							new StandardField(
								this::requireContext,
								R.string.description,
								new LongTextEditControl(
									this::requireContext,
									() -> content.value().description,
									description -> content.value().description = description
								),
								new ControlState.EnabledDisabled2(
									() -> content.value().isEditable
								)
							)
						}
					)
				}
			)
		);
	}
	
	@Override
	protected boolean isConfirmAllowed() throws Exception {
		// Confirmation calls `IsBusinessCaseEditable` again with the stored id rather than reusing
		// `Content.isEditable`, which was set when `load()` ran.
		return new IsBusinessCaseEditable().apply(
				content.value().businessCaseId
			);
	}

	@Override
	protected void confirm() throws Exception {
		final var content = this.content.value();
		
		// The entity is reloaded by id and only the four edited fields are overwritten, so its
		// other columns keep their stored values.
		var bc = SfaApp.getInstance().getDao(BusinessCase.class).load(content.businessCaseId);
		bc.setName(content.name);
		bc.setTypeId(content.typeId);
		bc.setCrucialContactId(content.contactId);
		bc.setDescription(content.description);
		// The update time is set to the moment of confirmation, just before the save.
		bc.setUpdatedDatetime(new Date());
		bc.save();
	}

    public static final class Args implements BundleEx {

        /**
         * The key is prefixed with the `Args` class name, and `businessCaseId()` reads it back as
         * a serialized `UUID`.
         */
        private static final String EXTRA_BUSINESS_CASE_ID = Args.class.getName() + ".BusinessCaseId";

        private final Bundle args;

        public Args(UUID businessCaseId) {
            this(new Bundle());
            args.putSerializable(EXTRA_BUSINESS_CASE_ID, businessCaseId);
        }

        /**
         * This package-private constructor wraps an existing bundle, as the dialog's `Content`
         * factory does with `getArguments()` when it reads the id back.
         */
        Args(Bundle args) {
            this.args = args;
        }

        public UUID businessCaseId() {
            return (UUID) args.getSerializable(EXTRA_BUSINESS_CASE_ID);
        }

        @Override
        public Bundle asBundle() {
            return args;
        }
    }

	/**
	 * Holds the editable copy of the business case's fields together with the option cursors for
	 * the two select controls.
	 */
	private static final class Content implements ControlContent {
		
		private final UUID businessCaseId;
		public String name;
		public UUID typeId;
		public UUID contactId;
		public String description;
		
		public boolean isEditable;
		
		private Cursor types;
		private Cursor contacts;
		
		/**
		 * Both cursors start as empty `MatrixCursor`s, so the select controls always have a
		 * non-null cursor to read before `load()` replaces them with query results.
		 */
		public Content(UUID businessCaseId) {
			this.businessCaseId = businessCaseId;
			
			// init cursors
			types = new MatrixCursor(new String[] {});
			contacts = new MatrixCursor(new String[] {});
		}
		
		@Override
		public void load() throws Exception {
			// info
			{
				final var consumer = new CursorValue(
					() -> 
						"SELECT\n" +
						"	BC.id AS id,\n" +
						"	BC.name AS name,\n" +
						"	BC.type_id AS type_id,\n" +
						"	BC.crucial_contact_id AS crucial_contact_id,\n" +
						"	BC.description AS description\n" +
						"FROM\n" +
						"	tblBusinessCase BC\n" +
						"WHERE\n" +
						"	BC.id = '" + businessCaseId + "'"
				);

				try (var cursor = consumer.value())
				{
					// Values come from the first row of the result for the id.
					// `crucial_contact_id` may be SQL NULL and then maps to a null `contactId`.
					cursor.moveToFirst();
					
					name = cursor.getString(cursor.getColumnIndex("name"));
					typeId = UUID.fromString(cursor.getString(cursor.getColumnIndex("type_id")));
					contactId = cursor.isNull(cursor.getColumnIndex("crucial_contact_id")) ? null :
						UUID.fromString(cursor.getString(cursor.getColumnIndex("crucial_contact_id")));
					description = cursor.getString(cursor.getColumnIndex("description"));
				}
			}
			// types
			{
				// Lists active types (state 'A') plus the case's current type even when that type
				// is no longer active, so the stored selection still appears among the options.
				final var consumer = new CursorValue(
						() -> 
							"SELECT id, name\n" +
							"FROM tblBusinessCaseType T\n" +
							"WHERE\n" +
							"	state = 'A'\n" +
							"	OR id = (\n" +
							"		SELECT type_id\n" +
							"		FROM tblBusinessCase\n" +
							"		WHERE id = '" + businessCaseId + "'\n" +
							"	)\n" +
							"ORDER BY position, name COLLATE LOCALIZED, id"
					);
				
				types = consumer.value();
			}
			// contacts
			{
				// A synthetic row with a null id and position 0 sorts ahead of every real contact
				// (position 1), so picking it sets `contactId` to null. The real rows are the case
				// customer's active contacts plus its current crucial contact even when inactive.
				final var consumer = new CursorValue(
						() -> 
							"SELECT id, first_name, last_name FROM (\n" +
							"	SELECT null AS id, '' AS first_name, '" + SfaApp.getInstance().getString(R.string.not_assigned) + "' AS last_name, 0 AS position\n" +
							"	UNION\n" +
							"	SELECT\n" + 
							"		CC.id,\n" +
							"		CC.first_name AS first_name,\n" +
							"		CC.last_name AS last_name,\n" +
							"		1 AS position\n" +
							"	FROM\n" +
							"		tblCustomerContact CC\n" +
							"		JOIN tblBusinessCase BC ON BC.id = '" + businessCaseId + "' AND BC.customer_id = CC.customer_id\n" +
							"	WHERE\n" +
							"		CC.STATE = 'A'\n" +
							"		OR CC.id = (\n" + 
							"			SELECT crucial_contact_id\n" +
							"			FROM tblBusinessCase\n" + 
							"			WHERE id = '" + businessCaseId + "'\n" +
							"		)\n" +
							")\n" +
							"ORDER BY position, last_name COLLATE LOCALIZED, first_name COLLATE LOCALIZED, id"
					);

				contacts = consumer.value();
			}
			
			// Sets the flag that enables or disables all four fields.
			isEditable = new IsBusinessCaseEditable().apply(businessCaseId);
		}

		@Override
		public void clear() throws Exception {
		}
	}
}
