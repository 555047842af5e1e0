package cz.solmetro.amber.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.IContextNameProvider;
import cz.solmetro.amber.utils.ImgRes;

import java.util.List;

/**
 * ListView that is used for menu
 *
 * @description Unified list view that handles visualization of menu items.
 */
public class SfaMenuView extends ListView {

    protected OnMenuItemListener onMenuItemListener;


    /**
     * Class used to represent a menu item with all needed informations.
     */
    public static class MenuItem implements IContextNameProvider {
        public MenuItemState state = MenuItemState.NORMAL;


        public String id;
        public ImgRes icon;
        public ImgRes menuIcon;

        public CharSequence textContent;

        public String instanceType;

        public MenuItem(String id, ImgRes icon, ImgRes menuIcon, CharSequence textContent, String type) {
            this.id = id;
            this.icon = icon;
            this.menuIcon = menuIcon;
            this.textContent = textContent;
            this.instanceType = type;
        }

        public MenuItem(String id, int iconResId, CharSequence textContent) {
            this(id, iconResId, textContent, null);
        }

        public MenuItem(String id, int iconResId, int menuIconResId, CharSequence textContent) {
            this(id, iconResId, menuIconResId, textContent, null);
        }

        public MenuItem(String id, int iconResId, CharSequence textContent, String type) {
            this(id, new ImgRes(iconResId), null, textContent, type);
        }

        public MenuItem(String id, int iconResId, int menuIconResId, CharSequence textContent, String type) {
            this(id, new ImgRes(iconResId), new ImgRes(menuIconResId), textContent, type);
        }

        public MenuItem(String id, Bitmap iconBMP, CharSequence textContent) {
            this(id, iconBMP, textContent, null);
        }

        public MenuItem(String id, Bitmap iconBMP, CharSequence textContent, String type) {
            this(id, new ImgRes(iconBMP), null, textContent, type);
        }

        @Override
        public String toString() {
            // textContent must not be null, or toString and getName throw.
            return textContent.toString();
        }

        public void state(MenuItemState state) {
            this.state = state;
        }

        @Override
        public String getName(Context context) {
            return textContent.toString();
        }

        public ImgRes getMenuIcon() {
            if (menuIcon != null) {
                return menuIcon;
            }

            return icon;
        }
    }

    public SfaMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SfaMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SfaMenuView(Context context) {
        super(context);
    }

    /**
     * Init menu. This needs to be called before any other menu methods. Also before data binding
     * from xml are setted, you need to call this method (it does not override already setted views and data)
     *
     * @param menuPositionLayout
     */
    public void initMenu(int menuPositionLayout) {

        initMenu(menuPositionLayout, null);
    }


    /**
     * Init menu. This needs to be called before any other menu methods. Also before data binding
     * from xml are setted, you need to call this method (it does not override already setted views and data)
     *
     * @param menuPositionLayout
     */
    public void initMenu(int menuPositionLayout, List<SfaMenuView.MenuItem> items) {

        // The adapter and click listener are installed only once. Later calls change only the row
        // layout and, optionally, the items.
        if (getMenuViewAdapter() == null) {

            this.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    onMenuItem(i);
                }
            });

            // Passes the row layout id as ArrayAdapter's resource and R.layout.menu_item as its
            // text-field id. The adapter keeps its own list, so the base class's storage stays
            // empty.
            this.setAdapter(new MenuViewAdapter(this.getContext(), menuPositionLayout));
        }

        getMenuViewAdapter().setResource(menuPositionLayout);

        if (items != null) {
            setItems(items);
        }
    }

    /**
     * Setting items to menu. Always replaces currently showed menu items.
     *
     * @param items
     */
    public void setItems(List<MenuItem> items) {
        getMenuViewAdapter().setItems(items);
    }

    /**
     * @return checked menu item
     */
    public MenuItem getCheckedItem() {
        int pos = this.getCheckedItemPosition();

        if (pos == ListView.INVALID_POSITION) {
            return null;
        } else {
            // Casts the item to MenuItem, which works only because the adapter holds MenuItem
            // rows.
            return (MenuItem) this.getItemAtPosition(pos);
        }
    }

    /**
     * Updates the icon shown in MenuItem.
     * @param menuItemId MenuItemId
     * @param imageResource Resource ID
     */
    public void updateIcon(String menuItemId, int imageResource) {
        MenuViewAdapter adapter = getMenuViewAdapter();

        for (int i = 0; i < adapter.getCount(); i++) {
            MenuItem menuItem = adapter.getItem(i);
            // Compares by id, and only the first match is changed. An item with a null id throws.
            if (menuItem.id.equals(menuItemId)) {
                menuItem.icon = new ImgRes(imageResource);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Selects clicked menu item.
     *
     * @param menuItem
     */
    public void setItemChecked(MenuItem menuItem) {
        MenuViewAdapter adapter = getMenuViewAdapter();

        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).id.equals(menuItem.id)) {
                setItemChecked(i, true);
                return;
            }
        }
    }

    private MenuViewAdapter getMenuViewAdapter() {
        return ((MenuViewAdapter) getAdapter());
    }

    /**
     * @return listener for the menu item
     */
    public OnMenuItemListener getOnMenuItemListener() {
        return onMenuItemListener;
    }

    /**
     * Sets listener for each menu item.
     * @param onMenuItemListener
     */
    public void setOnMenuItemListener(OnMenuItemListener onMenuItemListener) {
        this.onMenuItemListener = onMenuItemListener;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * Quick adapter helper class
     */
    private static class ViewHolder {
        ImageView icon;

        TextView label;
    }

    /**
     * Backed by the external list it is given, not copied. Changes made from outside appear only
     * after refresh.
     */
    private class MenuViewAdapter extends ArrayAdapter<MenuItem> {

        private List<MenuItem> items;
        private LayoutInflater inflater;
        private int resource;

        private boolean _enabled = true;

        public MenuViewAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId, R.layout.menu_item);
            inflater = LayoutInflater.from(context);
            this.resource = textViewResourceId;
        }

        /**
         * Gets position of item by its id.
         *
         * @param id Item identificator
         * @return Item's position in list
         */
        public int getPositionById(String id) {
            // An unknown id, or no items at all, gives position 0, so selectItem then checks the
            // first row.
            if (this.items == null) {
                return 0;
            }

            int i = 0;
            for (MenuItem item : items) {
                if (item.id.equals(id)) {
                    return i;
                }

                i++;
            }

            return 0;
        }

        @Override
        public int getCount() {

            if (items == null) {
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public MenuItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position stands in as the row id, so ids are not stable when items are
            // reordered.
            return position;
        }

        public void setItems(List<MenuItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Enable/Disable currently used items.
         * @param enabled
         */
        public void setEnabled(boolean enabled) {
            _enabled = enabled;
        }

        public void setResource(int resourceID) {
            if (this.resource != resourceID) {
                this.resource = resourceID;
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return super.areAllItemsEnabled() && _enabled;
        }

        @Override
        public boolean isEnabled(int position) {
            // A row can be picked only when the whole menu is enabled and the item is not
            // DISABLED. The click path repeats the DISABLED check.
            return super.isEnabled(position) && _enabled && (getItem(position).state != MenuItemState.DISABLED);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                // A null parent means the root's layout params are dropped. The layout must
                // contain menu_item_text, because the label is used without a null check.
                convertView = inflater.inflate(resource, null);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.menu_icon);
                holder.label = convertView.findViewById(R.id.menu_item_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MenuItem item = items.get(position);

            // The icon view is optional in the row layout. The item's icon must not be null, but
            // menuIcon is never drawn here.
            if (item.icon.isImageSet() && holder.icon != null) {
                item.icon.updateImageView(holder.icon);
                holder.icon.setVisibility(VISIBLE);
            } else if (holder.icon != null) {
                holder.icon.setVisibility(GONE);
            }

            holder.label.setText(item.textContent);


            // Every branch sets a color, so a recycled row never keeps an old state's color.
            switch (item.state) {
                case EMPHASIZED:
                    holder.label.setTextColor(Color.RED);
                    break;
                case DISABLED:
                    holder.label.setTextColor(Color.GRAY);
                    break;
                default:
                    holder.label.setTextColor(Color.WHITE);
                    break;
            }


            return convertView;
        }
    }

    /**
     * This listener is called when a menu item that is not disabled is selected.
     *
     */
    public interface OnMenuItemListener {
        void onMenuItemSelected(View view, MenuItem currentItem);
    }

    /**
     * State of menu item. Depending on state is item highlighted.
     *
     */
    public enum MenuItemState {
        /**
         * Normal item
         */
        NORMAL,

        /**
         * Emphasized item is highlighted in list.
         */
        EMPHASIZED,

        /**
         * This item is grayed and can not be selected.
         */
        DISABLED
    }

    private void onMenuItem(int position) {

        if (this.onMenuItemListener != null) {
            // The listener is checked first, so with no listener the item is not even looked up.
            MenuItem item = getMenuViewAdapter().getItem(position);

            if (item.state != MenuItemState.DISABLED) {

                onMenuItemListener.onMenuItemSelected(this, item);
            }
        }
    }

    /**
     * Selects the menu item.
     *
     * @param id ID of selection item
     */
    public void selectItem(String id) {
        setItemChecked(getMenuViewAdapter().getPositionById(id), true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Needs an adapter, so calling setEnabled before initMenu throws.
        getMenuViewAdapter().setEnabled(enabled);
    }

    /**
     * Actualization of Menu View's adapter.
     */
    public void refresh() {
        getMenuViewAdapter().notifyDataSetChanged();
    }
}
