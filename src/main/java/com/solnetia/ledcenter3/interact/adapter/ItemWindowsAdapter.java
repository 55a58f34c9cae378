/*
 * Lists the windows of a layout, each as a pair of a WindowNode and the ItemNode it holds, read
 * from a LongSparseArray by index. Each row is labelled with the attach_window string plus a
 * 1-based number. An icon on the right is picked from the item type, and the text turns
 * main_color_dark when the window is selected. The layout's own text colours are saved in the
 * holder so unselected rows can be reset after recycling.
 */
package com.solnetia.ledcenter3.interact.adapter;

import android.content.res.ColorStateList;
import android.support.v4.util.LongSparseArray;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.utils.StringUtil;
import com.solnetia.ledcenter3.view.HtmlTagHandler;

public class ItemWindowsAdapter extends BaseAdapter {

    private LongSparseArray<Pair<WindowNode, ItemNode>> items;

    public ItemWindowsAdapter(LongSparseArray<Pair<WindowNode, ItemNode>> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Counts entries in the sparse array; rows follow its index order, which is sorted by key.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the pair at that index, not the entry under a key equal to the position.
        return items.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not the sparse-array key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item_wrap, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        Pair<WindowNode, ItemNode> item = items.valueAt(position);
        ItemNode item1 = item.second;

        // The number is 1-based: position 0 gets the string followed by "[1]".
        String name = parent.getContext().getResources().getString(R.string.attach_window) + "[" + (position + 1) + "]";

        holder.itemName.setText(name);

        // Fallback for any item type not handled in the switch.
        int img = R.drawable.ic_text;

        switch (item1.getItemType()) {
            case Clock:
                img = R.drawable.ic_clock;
                break;
            case ColorfulTxt:
                img = R.drawable.ic_colorful;
                break;
            case Picture:
                // An extra mark of 1 shows ic_none instead of the picture icon.
                img = item1.getExtraMark() == 1 ? R.drawable.ic_none : R.drawable.ic_picture;
                break;
            case Temp:
                // A value of 1 means humidity; any other value shows the temperature icon.
                img = item1.getTempOrHumi() == 1 ? R.drawable.ic_humidity : R.drawable.ic_temperature;
                break;
        }

        // Places the icon on the right and clears the other sides.
        holder.itemName.setCompoundDrawablesWithIntrinsicBounds(0, 0, img, 0);

        // Both branches set the colour, so a recycled row never keeps the selected colour.
        if (item.first.isSelected())
            holder.itemName.setTextColor(parent.getContext().getResources().getColor(R.color.main_color_dark));
        else
            holder.itemName.setTextColor(holder.defaultTextColors);

        return convertView;
    }

    /**
     * Parses the HTML with Html.fromHtml, passing an HtmlTagHandler for the mySpan tag, then trims
     * trailing whitespace from the resulting text.
     */
    private CharSequence getTextFromHtml(String html) {
        return StringUtil.trimTrailingWhitespace(Html.fromHtml(html, null, new HtmlTagHandler("mySpan", 1.0f, null)));
    }

    static class ViewHolder {

        private TextView itemName;
        private ColorStateList defaultTextColors;

        public ViewHolder(View view) {
            itemName = (TextView) view.findViewById(R.id.tv_itemName_listItemWrap);
            // The colours are captured at creation, before any bind changes them, so they hold the
            // colours defined in the layout.
            defaultTextColors = itemName.getTextColors();
        }
    }
}
