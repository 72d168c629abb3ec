/*
 * Binds each drawer item to a row built from the given layout, which must hold the views
 * imageViewIcon and textViewName. The icon is set from a resource id and the title is set as text.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import live.video.call.chat.hdvideoplayer.R;
import model.DrawerItem;

/** The start screen's drawer rows: each item's icon and title in the given row layout. */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    private final int rowLayout;

    public DrawerAdapter(Context context, int rowLayout, DrawerItem[] items) {
        super(context, rowLayout, items);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Otherwise the row layout is inflated against the
        // parent without attaching, because the list adds the returned row itself.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        DrawerItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.imageViewIcon)).setImageResource(item.getIcon());
        ((TextView) row.findViewById(R.id.textViewName)).setText(item.getName());
        return row;
    }
}
