/*
 * Feeds a list of Blob documents, one row each with a checkbox, a type icon, the original name, a
 * type and size line, and a date and description line. Icons are picked from the MIME content
 * type; JPEG and PNG rows instead show a placeholder while a ListThumbnailTask loads the thumbnail
 * on the shared thread pool. Checkbox state lives in a SparseBooleanArray keyed by row position,
 * which setItems clears and getCheckedPositions reads. Every checkbox change is recorded and then
 * forwarded to _listener when one is set.
 */
package cz.solmetro.sfa.ui.activity;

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

public class ActivityDocumentAdapter extends BaseAdapter implements CheckBox.OnCheckedChangeListener
{
     private final Context _context;
     private List<Blob> _items;
     private LayoutInflater _inflater;
     private SparseBooleanArray _checkedItems;
     private CheckBox.OnCheckedChangeListener _listener;
     private FileSizeFormatter _sizeFormatter;
     /**
      * Theme list item height, used to size the thumbnails and their placeholder width.
      */
     private float _prefferedItemHeight;

     /**
      * Gives ListThumbnailTask the row's image view and the position it currently shows; both
      * change as recycled rows are rebound in getView.
      */
     private static class ViewHolder implements ListThumbnailTask.ViewHolder
     {
          public TextView lblName;
          public TextView lblDescription;
          public TextView lblType;
          public CheckBox chbSelected;
          public int position;
          public ImageView image;

          @Override
          public ImageView getThumbnailView ()
          {
               return image;
          }

          @Override
          public Object getPosition ()
          {
               return position;
          }

     }

     /**
      * Creates a new instance of {@link ActivityDocumentAdapter}.
      */
     public ActivityDocumentAdapter (Context context)
     {
          _context = context;
          _inflater = LayoutInflater.from(context);
          _checkedItems = new SparseBooleanArray();
          _sizeFormatter = new FileSizeFormatter();
          _prefferedItemHeight = ScreenUtils.getItemHeight(context, android.R.attr.listPreferredItemHeight);
     }

     @Override
     public int getCount ()
     {
          // Until setItems is called, the list reports no rows.
          return _items != null ? _items.size() : 0;
     }

     @Override
     public Blob getItem (int position)
     {
          return _items.get(position);
     }

     @Override
     public long getItemId (int position)
     {
          // Ids are plain positions, so they are not stable across setItems.
          return position;
     }

     public void setItems (List<Blob> items)
     {
          _items = items;
          // Checks are keyed by position, so they would point at the wrong rows of a new list and
          // are dropped.
          _checkedItems.clear();
          notifyDataSetChanged();
     }

     @Override
     public View getView (int position, View convertView, ViewGroup parent)
     {
          ViewHolder holder;
          // Views are looked up and the checkbox listener installed only once per inflated row;
          // recycled rows reuse the holder from the tag.
          if (convertView == null)
          {
               holder = new ViewHolder();
               convertView = _inflater.inflate(R.layout.presentation_item, parent, false);
               holder.chbSelected = (CheckBox) convertView.findViewById(R.id.chbSelected);
               holder.image = (ImageView) convertView.findViewById(R.id.image);
               holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
               holder.lblType = (TextView) convertView.findViewById(R.id.lblType);
               holder.lblDescription = (TextView) convertView.findViewById(R.id.lblDescription);
               holder.chbSelected.setOnCheckedChangeListener(this);
               convertView.setTag(holder);
          }
          else
          {
               holder = (ViewHolder) convertView.getTag();
          }
          if (holder.chbSelected != null)
          {
               // The tag must be updated before setChecked, because setChecked can fire
               // onCheckedChanged, which reads the tag; otherwise a recycled row would store the
               // restored state under its previous position.
               holder.chbSelected.setTag(position);
               holder.chbSelected.setChecked(_checkedItems.get(position));
          }
          holder.position = position;
          Blob item = _items.get(position);
          // A null entry leaves whatever a recycled row last showed.
          if (item == null)
          {
               return convertView;
          }
          // Content types are compared exactly, so the type must be non-null and in this exact
          // lower-case form to get a specific icon.
          if (item.getContentType().equals("image/jpeg") || item.getContentType().equals("image/png"))
          {
               try
               {
                    // A failure to start loading is only logged; the row is still filled in below.
                    loadBitmapInBackground(holder, position, item.getUniqueName());
               }
               catch (Exception e)
               {
                    LogMessage.logException(e);
               }
          }
          else if (item.getContentType().equals("application/pdf"))
          {
               holder.image.setImageResource(R.drawable.pdf);
          }
          else if (item.getContentType().equals("application/vnd.ms-excel") || item.getContentType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
          {
               holder.image.setImageResource(R.drawable.excel);
          }
          else if (item.getContentType().equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") || item.getContentType().equals("application/msword"))
          {
               holder.image.setImageResource(R.drawable.word);
          }
          else if (item.getContentType().equals("application/vnd.ms-powerpoint")
                   || item.getContentType().equals("application/vnd.openxmlformats-officedocument.presentationml.presentation"))
          {
               holder.image.setImageResource(R.drawable.powerpoint);
          }
          else
          {
               holder.image.setImageResource(R.drawable.ic_clip);
          }
          holder.lblName.setText(item.getOriginalName());
          holder.lblType.setText(getTypeLabelForBlob(item));
          holder.lblDescription.setText(getDescriptionLabelForBlob(item));
          return convertView;
     }
     
     @Override
     public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
     {
          // The position comes from the tag set in getView, so the change is recorded for the row
          // currently bound.
          Integer position = (Integer) buttonView.getTag();
          _checkedItems.put(position, isChecked);
          if (_listener != null)
          {
               _listener.onCheckedChanged(buttonView, isChecked);
          }
     }     
     
     private String getTypeLabelForBlob (Blob blob)
     {
          String blobTypeName = blob.getType().getName();
          if (blob.getSubType() != null)
          {
               blobTypeName += ", " + blob.getSubType().getName();
          }
          // The size is appended only when non-zero, e.g. "Type, SubType, 2 MB", or "Type" for an
          // empty blob without subtype.
          blobTypeName += blob.getContentLength() == 0 ? "" : ", " + _sizeFormatter.format(_context, blob.getContentLength());
          return blobTypeName;
     }
     
     private String getDescriptionLabelForBlob (Blob blob)
     {
          // Formatted in the default locale's date style; the description must be non-null, and an
          // empty one adds nothing.
          String dateString = DateFormat.getDateInstance().format(blob.getDateCreated());
          if (blob.getDescription().length() > 0)
          {
               dateString += ", " + blob.getDescription();
          }
          return dateString;
     }

     private void loadBitmapInBackground (ViewHolder holder, int position, String imagePath)
     {
          // Reserves twice the item height of width for the thumbnail, and shows the placeholder
          // photo icon until the task delivers the image.
          holder.image.setMinimumWidth((int) (_prefferedItemHeight * 2));
          holder.image.setImageResource(R.drawable.ic_list_photo);
          ListThumbnailTask task = new ListThumbnailTask(position, holder, _prefferedItemHeight);
          task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
     }

     public List<Integer> getCheckedPositions ()
     {
          List<Integer> result = new ArrayList<Integer>();
          if (_items == null || _items.size() <= 0)
          {
               return result;
          }
          // Only positions within the current list are reported, in ascending order; an empty or
          // missing list returns an empty list.
          for (int i = 0; i < _items.size(); i++)
          {
               if (_checkedItems.get(i)) result.add(i);
          }
          return result;
     }
     
}
