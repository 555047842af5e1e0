/*
 * Backs a list of document blobs, one row per Blob, showing an icon or photo thumbnail, the name,
 * a type line and a date/description line. Rows are inflated once and reused through a ViewHolder
 * kept in the row's tag. In editable mode each row's checkbox writes its state into a
 * position-keyed map, which getCheckedPositions reads and setItems clears. Photo rows start a
 * ListThumbnailTask that fills the image view later.
 */
package cz.solmetro.sfa.ui;

import android.content.Context;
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
import cz.solmetro.amber.utils.ListThumbnailTask;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class DocumentAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
   /**
    * Gives ListThumbnailTask the row's image view and position; position is rewritten on every
    * getView, so a recycled row reports the item it now shows.
    */
   private static class ViewHolder implements ListThumbnailTask.ViewHolder {
      CheckBox chbSelected;
      ImageView image;
      TextView lblDescription;
      TextView lblName;
      TextView lblType;
      int position;

      @Override
      public Object getPosition() {
         return position;
      }

      @Override
      public ImageView getThumbnailView() {
         return image;
      }
   }

   private final Context _context;
   private LayoutInflater _inflater;
   private CompoundButton.OnCheckedChangeListener _listener;
   private FileSizeFormatter _sizeFormatter;
   private float _prefferedItemHeight;
   private boolean _editable;
   private List<Blob> _items;
   /**
    * Checkbox state keyed by adapter position; keys that were never stored read as false.
    */
   private SparseBooleanArray _checkedItems;

   /**
    * Walks every index of the current list and keeps those marked true. Example: 4 items with
    * stored state {1: true, 3: false} gives [1]. Returns an empty list when no items are set.
    */
   public List<Integer> getCheckedPositions(){
      List<Integer> out = new ArrayList<>();
      if(_items != null && _items.size() > 0){
         for (int i = 0; i < _items.size(); i++) {
            if (_checkedItems.get(i)){
               out.add(i);
            }
         }
      }
      return out;
   }

   public DocumentAdapter(Context context, boolean editable) {
      _context = context;
      _inflater = LayoutInflater.from(context);
      _checkedItems = new SparseBooleanArray();
      _sizeFormatter = new FileSizeFormatter();
      _prefferedItemHeight = ScreenUtils.getItemHeight(context, android.R.attr.listPreferredItemHeight);
      _editable = editable;
   }

   /**
    * Zero rows until setItems has been called with a non-null list.
    */
   public int getCount() {
      if (_items != null) {
         return _items.size();
      }
      return 0;
   }

   public Blob getItem(int position) {
      return _items.get(position);
   }

   /**
    * The id is the position itself, so ids are not stable across setItems calls.
    */
   public long getItemId(int position) {
      return position;
   }

   /**
    * Old checkbox state is cleared because its keys are positions in the previous list.
    */
   public void setItems(List<Blob> value) {
      _items = value;
      _checkedItems.clear();
      notifyDataSetChanged();
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = new ViewHolder();
      // Checkbox wiring happens only when a row is first inflated; since _editable is fixed at
      // construction, recycled rows already have the right listener and visibility.
      if (convertView == null) {
         convertView = _inflater.inflate(R.layout.presentation_item, parent, false);
         holder.chbSelected = (CheckBox) convertView.findViewById(R.id.chbSelected);
         holder.image = (ImageView) convertView.findViewById(R.id.image);
         holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
         holder.lblType = (TextView) convertView.findViewById(R.id.lblType);
         holder.lblDescription = (TextView) convertView.findViewById(R.id.lblDescription);
         if(_editable) {
            holder.chbSelected.setOnCheckedChangeListener(this);
            holder.chbSelected.setVisibility(View.VISIBLE);
         }
         else {
            holder.chbSelected.setOnCheckedChangeListener(null);
            holder.chbSelected.setVisibility(View.GONE);
         }
         convertView.setTag(holder);
      } else {
         holder = (ViewHolder) convertView.getTag();
      }
      // The tag is set before setChecked because setChecked can fire onCheckedChanged, which reads
      // the tag. Setting it first makes the callback write to this row's new position rather than
      // the one the recycled row showed before.
      if(holder.chbSelected != null && _editable) {
         holder.chbSelected.setTag(position);
         holder.chbSelected.setChecked(_checkedItems.get(position));
      }
      holder.position = position;
      Blob i = _items.get(position);
      // A null entry keeps whatever the recycled row last displayed.
      if (i == null) {
         return convertView;
      }
      // JPEG and PNG get a thumbnail loaded in the background. PDF, Excel, Word and PowerPoint
      // types get fixed icons. Any other content type falls back to the clip icon.
      if (i.getContentType().equals("image/jpeg") || i.getContentType().equals("image/png")) {
         try {
            loadBitmapInBackground(holder, position, i.getUniqueName());
         } catch (Exception e) {
            LogMessage.logException(e);
         }
      } else if (i.getContentType().equals("application/pdf")) {
         holder.image.setImageResource(R.drawable.pdf);
      } else if (i.getContentType().equals("application/vnd.ms-excel") || i.getContentType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
         holder.image.setImageResource(R.drawable.excel);
      } else if (i.getContentType().equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") || i.getContentType().equals("application/msword")) {
         holder.image.setImageResource(R.drawable.word);
      } else if (i.getContentType().equals("application/vnd.ms-powerpoint") || i.getContentType().equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
         holder.image.setImageResource(R.drawable.powerpoint);
      } else {
         holder.image.setImageResource(R.drawable.ic_clip);
      }

      holder.lblName.setText(i.getOriginalName());
      holder.lblType.setText(getTypeLabelForBlob(i));
      holder.lblDescription.setText(getDescriptionLabelForBlob(i));
      return convertView;
   }

   @Override
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // The tag holds the row position set in getView; it is unboxed from Integer to int.
      _checkedItems.put((int)buttonView.getTag(), isChecked);
      // The event is forwarded only when an outside listener is present.
      if(_listener != null){
         _listener.onCheckedChanged(buttonView, isChecked);
      }
   }

   /**
    * Joins the type name, the subtype name if any, and the formatted size when the length is
    * non-zero. Example: type "Contract", no subtype, length 0 gives "Contract".
    */
   private String getTypeLabelForBlob(Blob blob) {
      String out = blob.getType().getName();
      if (blob.getSubType() != null) {
         out += ", " + blob.getSubType().getName();
      }
      out = out + (blob.getContentLength() == 0 ? "" : ", " + _sizeFormatter.format(_context, blob.getContentLength()));
      return out;
   }

   private String getDescriptionLabelForBlob(Blob blob) {
      // Uses the default-locale date format; the description must be non-null, and it is appended
      // only when non-empty.
      String out = DateFormat.getDateInstance().format(blob.getDateCreated());
      if (blob.getDescription().length() > 0) {
         out += ", " + blob.getDescription();
      }
      return out;
   }

   private void loadBitmapInBackground(ViewHolder holder, int position, String uniqueName) {
      // Reserves twice the preferred row height as width and shows a placeholder until the task
      // delivers the bitmap. Example: a 48 px height gives a 96 px minimum width.
      holder.image.setMinimumWidth((int) (_prefferedItemHeight * 2));
      holder.image.setImageResource(R.drawable.ic_list_photo);
      ListThumbnailTask loadImageTask = new ListThumbnailTask(position, holder, _prefferedItemHeight);
      // The thread-pool executor lets several rows load thumbnails in parallel instead of one
      // after another.
      loadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uniqueName);
   }
}
