/*
 * Flattens up to four optional lists (photos, attachments, documents and presentations) into one
 * sequence of ListView rows. Each non-null list gets a header row, and an empty list gets a
 * placeholder row. getView inflates one layout per row type, caches its views in a ViewHolder
 * stored as the row tag, and fills in names, type and size labels, and either an icon or a
 * thumbnail loaded in the background. Check box state lives in a position-keyed SparseBooleanArray
 * that the adapter updates as its own check listener before forwarding to an optional external
 * listener. getCheckedPositions and getItemUid let callers map checked rows back to entity ids.
 */
package cz.solmetro.sfa.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.formatters.FileSizeFormatter;
import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.utils.ListThumbnailTask;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ProductPhotoAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private Context _context;
	private LayoutInflater _inflater;
	private boolean _showCheckBoxes;
	private CompoundButton.OnCheckedChangeListener _listener;
	/**
	 * Checked state per row position in the flattened list, headers and placeholders included;
	 * missing keys read as false, so every row starts unchecked.
	 */
	private SparseBooleanArray checkedItems;
	/**
	 * Preferred list row height from the theme, in pixels; passed to the thumbnail task and,
	 * doubled, used as the minimum image width.
	 */
	private final float _prefferedItemHeight;
	private FileSizeFormatter _sizeFormatter;

	private List<Item> _items;

	@Override
	public long getItemId(int position) {
		// Positions double as ids; the item list is built once in the constructor and is not
		// changed afterwards in this class.
		return position;
	}

	public int getCount() {
		if (_items == null)
			return 0;
		return _items.size();
	}

	/**
	 * Sections are added in a fixed order: photos, attachments, documents, presentations. A null
	 * list adds nothing. For example, two photos, an empty attachments list and null documents and
	 * presentations give HEADER, BLOB, BLOB, HEADER, NONE, so getCount returns 5.
	 */
	public ProductPhotoAdapter(Context context, List<Presentation> presentations, List<Presentation> documents, List<Blob> photos, List<Blob> attachments, boolean showCheckBoxes) {
		_context = context;
		_inflater = LayoutInflater.from(context);
		_items = new ArrayList<ProductPhotoAdapter.Item>();

		_showCheckBoxes = showCheckBoxes;
		checkedItems = new SparseBooleanArray();
		_sizeFormatter = new FileSizeFormatter();
		_prefferedItemHeight = ScreenUtils.getItemHeight(context, android.R.attr.listPreferredItemHeight);

		if (photos != null) {
			_items.add(new Item(ItemType.HEADER, _context.getResources().getString(R.string.photos)));
			if (photos.size() < 1)
				_items.add(new Item(ItemType.NONE, _context.getResources().getString(R.string.photos)));
			for (Blob blob : photos)
				_items.add(new Item(ItemType.BLOB, blob));
		}

		if (attachments != null) {
			_items.add(new Item(ItemType.HEADER, _context.getResources().getString(R.string.custom_documents)));
			if (attachments.size() < 1)
				_items.add(new Item(ItemType.NONE, _context.getResources().getString(R.string.custom_documents)));
			for (Blob blob : attachments)
				_items.add(new Item(ItemType.ATTACHMENT, blob));
		}

		if (documents != null) {
			_items.add(new Item(ItemType.HEADER, _context.getResources().getString(R.string.documents)));
			if (documents.size() < 1)
				_items.add(new Item(ItemType.NONE, _context.getResources().getString(R.string.documents)));
			// Documents are added with the PRESENTATION type, so they bind exactly like
			// presentations.
			for (Presentation presentation : documents)
				_items.add(new Item(ItemType.PRESENTATION, presentation));
		}

		if (presentations != null) {
			_items.add(new Item(ItemType.HEADER, _context.getResources().getString(R.string.presentations)));
			if (presentations.size() < 1)
				_items.add(new Item(ItemType.NONE, _context.getResources().getString(R.string.presentations)));
			for (Presentation presentation : presentations)
				_items.add(new Item(ItemType.PRESENTATION, presentation));
		}
	}

	@Override
	public int getViewTypeCount() {
		// One view type per enum constant, matching the ordinal from getItemViewType, so ListView
		// only recycles a row into another row of the same type and the ViewHolder in its tag
		// matches the layout.
		return ItemType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return _items.get(position).getType().ordinal();
	}

	@Override
	public Object getItem(int position) {
	    return _items.get(position).getObject();
    }
	
	public UUID getItemUid(int position) {
		Item item = _items.get(position);
		switch (item.getType()) {
		case BLOB:
		case ATTACHMENT:
			return ((Blob)item.getObject()).getId();
		case PRESENTATION:
		case DOCUMENT:
		  	return ((Presentation)item.getObject()).getId();
		// HEADER and NONE rows carry no entity and yield null.
		default:
			return null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemType type = ItemType.values()[getItemViewType(position)];
		ViewHolder viewHolder = new ViewHolder();

		if (convertView == null) {
			switch (type) {
			case BLOB:
			case ATTACHMENT:
			case DOCUMENT:
			case PRESENTATION:
				convertView = _inflater.inflate(R.layout.presentation_item, parent, false);
				viewHolder.chbSelected = (CheckBox) convertView.findViewById(R.id.chbSelected);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.lblName = (TextView) convertView.findViewById(R.id.lblName);
				viewHolder.lblType = (TextView) convertView.findViewById(R.id.lblType);
				viewHolder.lblDescription = (TextView) convertView.findViewById(R.id.lblDescription);
				viewHolder.lblName.setTypeface(null, Typeface.NORMAL);
				viewHolder.chbSelected.setOnCheckedChangeListener(this);
				if (viewHolder.chbSelected != null)
					viewHolder.chbSelected.setVisibility(_showCheckBoxes ? View.VISIBLE : View.GONE);
				break;
			case HEADER:
				convertView = _inflater.inflate(R.layout.product_photo_list_header, parent, false);
				viewHolder.lblHeader = (GroupLayout) convertView.findViewById(R.id.lblHeader);
				break;
			case NONE:
				convertView = _inflater.inflate(R.layout.presentation_item, parent, false);
				viewHolder.chbSelected = (CheckBox) convertView.findViewById(R.id.chbSelected);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.lblName = (TextView) convertView.findViewById(R.id.lblName);
				viewHolder.lblName.setTypeface(null, Typeface.ITALIC);
				viewHolder.lblDescription = (TextView) convertView.findViewById(R.id.lblDescription);
				// The placeholder reuses the item layout but hides the check box, description and
				// image, leaving only the italic name; INVISIBLE keeps their space while GONE
				// collapses the image.
				viewHolder.lblDescription.setVisibility(View.INVISIBLE);
				viewHolder.chbSelected.setVisibility(View.INVISIBLE);
				viewHolder.image.setVisibility(View.GONE);
				break;
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		if (viewHolder.chbSelected != null) {
			// The listener is detached while state is restored; otherwise setChecked on a recycled
			// row would fire onCheckedChanged and store the previous row's state under the new
			// position. The tag carries the position that onCheckedChanged uses as its key.
			viewHolder.chbSelected.setOnCheckedChangeListener(null);
			viewHolder.chbSelected.setTag(position);
			viewHolder.chbSelected.setChecked(checkedItems.get(position));
			viewHolder.chbSelected.setOnCheckedChangeListener(this);
		}

		// Set before any thumbnail load starts and exposed to ListThumbnailTask through
		// getPosition.
		viewHolder.position = position;
		switch (type) {
		case BLOB:
			Blob blob = (Blob)_items.get(position).getObject();
			if (blob == null)
				return convertView;

			try {
				String fileName = blob.getUniqueName();
				loadBitmapInBackground(viewHolder, position, fileName);
			} catch (Exception e) {
				// Failures are logged and rethrown unchecked, which ends the bind.
				LogMessage.logException(e);
				throw new RuntimeException(e);
			}
			viewHolder.lblName.setText(blob.getOriginalName());
			viewHolder.lblType.setText(getTypeLabelForBlob(blob));
			viewHolder.lblDescription.setText(getDescriptionLabelForBlob(blob));			
			break;
		case ATTACHMENT:
			blob = (Blob)_items.get(position).getObject();
			if (blob == null)
				return convertView;

			// Only JPEG and PNG attachments get thumbnails; other content types map to a fixed
			// icon, with a paper clip for anything unrecognised.
			if (blob.getContentType().equals("image/jpeg") || blob.getContentType().equals("image/png")) {
				try {
					String fileName = blob.getUniqueName();
					loadBitmapInBackground(viewHolder, position, fileName);
				} catch (Exception e) {
					LogMessage.logException(e);
					throw new RuntimeException(e);
				}
			} else if (blob.getContentType().equals("application/pdf")) {
				viewHolder.image.setImageResource(R.drawable.pdf);
			} else if (blob.getContentType().equals("application/vnd.ms-excel") || blob.getContentType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
				viewHolder.image.setImageResource(R.drawable.excel);
			} else if (blob.getContentType().equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") || blob.getContentType().equals("application/msword")) {
				viewHolder.image.setImageResource(R.drawable.word);
			} else if (blob.getContentType().equals("application/vnd.ms-powerpoint") || blob.getContentType().equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
				viewHolder.image.setImageResource(R.drawable.powerpoint);
			} else {
				viewHolder.image.setImageResource(R.drawable.ic_clip);
			}

			viewHolder.lblName.setText(blob.getOriginalName());
			viewHolder.lblDescription.setText(blob.getDescription());			
			break;
		case PRESENTATION:
		case DOCUMENT:
			Presentation presentation = (Presentation)_items.get(position).getObject();
			viewHolder.lblName.setText(presentation.getName());
			viewHolder.lblType.setText(getTypeLabelForPresentation(presentation));
			viewHolder.lblDescription.setText(presentation.getComment());
			try {
				// With no items the video icon is shown and break leaves the outer switch;
				// otherwise the type of the first item alone chooses the image.
				if(presentation.getItems().size()==0){
					viewHolder.image.setImageResource(R.drawable.video);
					break;
				}
				PresentationItem presentationItem = presentation.getItems().get(0);
				switch (presentationItem.getType()) {
					case IMAGE:
						Blob imageBlob = presentationItem.getContentBlob();
						// A null content blob sends a null file name to the thumbnail task.
						loadBitmapInBackground(viewHolder, position, imageBlob != null ? imageBlob.getUniqueName() : null);
						break;
					case PDF:
						viewHolder.image.setImageResource(R.drawable.pdf);
						break;
					case EXCEL:
						viewHolder.image.setImageResource(R.drawable.excel);
						break;
					case WORD:
						viewHolder.image.setImageResource(R.drawable.word);
						break;
					case PPT:
						viewHolder.image.setImageResource(R.drawable.powerpoint);
						break;
					default:
						viewHolder.image.setImageResource(R.drawable.video);
						break;
				}
			} catch (SQLException e) {
				// A failed item query falls back to the video icon.
				e.printStackTrace();
				viewHolder.image.setImageResource(R.drawable.video);
			}

			break;
		case HEADER:
			viewHolder.lblHeader.setLabel((String)_items.get(position).getObject());
			break;
		case NONE:
			viewHolder.lblName.setText(R.string.no_files_to_display);
			break;
		}

		return convertView;
	}

	public List<Integer> getCheckedPositions() {
		List<Integer> checked = new ArrayList<Integer>();
		// Positions come out in ascending order; rows never toggled are absent because the array
		// defaults to false.
		for (int i = 0; i < _items.size(); i++) {
			if (checkedItems.get(i))
				checked.add(i);
		}
		return checked;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		_listener = listener;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The position comes from the tag set in getView; the adapter's own state is updated
		// before the external listener sees the change.
		checkedItems.put((Integer) buttonView.getTag(), isChecked);
		if (_listener != null)
			_listener.onCheckedChanged(buttonView, isChecked);

	}

	private void loadBitmapInBackground(ViewHolder viewHolder, int position, String fileName) {
		// Minimum width is twice the row height, so a 48 px row reserves 96 px; a placeholder icon
		// is set before the task is started.
		viewHolder.image.setMinimumWidth((int)(_prefferedItemHeight * 2.0));
		viewHolder.image.setImageResource(R.drawable.ic_list_photo);

		String params[] = new String[] { fileName };
		// Uses the shared thread-pool executor, so several thumbnails can load in parallel instead
		// of queueing on AsyncTask's serial default.
		new ListThumbnailTask(position, viewHolder, _prefferedItemHeight).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * Pairs a row type with its payload: a section title String for HEADER and NONE, a Blob for
	 * BLOB and ATTACHMENT, and a Presentation for PRESENTATION.
	 */
	public static class Item {
		private ItemType _type;
		private Object _object;

		public ItemType getType() {
			return _type;
		}
		
		public Item(ItemType type, Object object) {
			this._type = type;
			this._object = object;
		}

		public Object getObject() {
			return _object;
		}
	}

	/**
	 * Each constant's ordinal is used as the ListView view type, so adding or reordering constants
	 * changes the view type numbers and getViewTypeCount.
	 */
	public enum ItemType {
		HEADER,

		PRESENTATION,

		DOCUMENT,

		BLOB,

		ATTACHMENT,

		NONE,
	}

	/**
	 * Gives ListThumbnailTask the row's current position and its image view.
	 */
	private static class ViewHolder implements ListThumbnailTask.ViewHolder {
		private CheckBox chbSelected;
		private ImageView image;
		private TextView lblName;
		private TextView lblType;
		private TextView lblDescription;
		private GroupLayout lblHeader;
		private int position;

		public Object getPosition() {
			return position;
		}

		public ImageView getThumbnailView() {
			return image;
		}
	}

	/**
	 * Builds "type, subtype, size", dropping the subtype when it is null and the size when it is
	 * zero; a blob with no subtype and 0 bytes yields only the type name.
	 */
	private String getTypeLabelForBlob(Blob blob) {
		String result = blob.getType().getName();
		if (blob.getSubType() != null)
			result += ", " + blob.getSubType().getName();

		String sizeText = blob.getContentLength() == 0 ? "" : ", " + _sizeFormatter.format(_context, blob.getContentLength());
		return result + sizeText;
	}
	
	/**
	 * Sums the content lengths of items that have a blob; if loading the items throws, the sum
	 * gathered so far is still used, and a zero total omits the size.
	 */
	private String getTypeLabelForPresentation(Presentation presentation) {
		String result = presentation.getType().getName();
		long fileSize = 0;
		try {
			for(PresentationItem item: presentation.getItems()){
				fileSize += (item.getContentBlob() == null ? 0: item.getContentBlob().getContentLength());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		String sizeText = fileSize == 0 ? "" : ", " + _sizeFormatter.format(_context, fileSize);
		return result + sizeText;
	}

	/**
	 * Creation date in the default locale's date format, followed by ", description" only when the
	 * description is not empty.
	 */
	private String getDescriptionLabelForBlob(Blob blob) {
		String dateText = DateFormat.getDateInstance().format(blob.getDateCreated());
		String description = blob.getDescription();
		if (description.length() > 0)
			dateText += ", " + description;

		return dateText;
	}
}
