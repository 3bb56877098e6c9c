/*
 * Adapter for the action bar's list navigation in edit mode. The closed bar always shows a title
 * built from a format template and the current selected count, whichever row is chosen. The open
 * drop-down hides row 0 behind a placeholder view and shows the other rows from the array.
 * setSelectedItemCount stores the count and notifies the list so that the title is drawn again.
 */
package ispring.playerapp.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ispringsolutions.mplayer.R;

class SelectActionsAdapter extends ArrayAdapter<CharSequence> {

    private final LayoutInflater m_layoutInflater;

    /**
     * Template read once from resources and filled with the count in getView.
     */
    private final String m_titleTemplate;

    private int m_selectedItemsCount = 0;

    public SelectActionsAdapter(Context context, CharSequence[] objects) {
        super(context, R.layout.dropdown_list, objects);

        m_layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_titleTemplate = context.getString(R.string.selected_items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // View - это TextView
        TextView tv;
        if (convertView == null) {
            // inflate TextView
            tv = (TextView) m_layoutInflater.inflate(R.layout.actionbar_list_title, parent, false);
        } else {
            tv = (TextView) convertView;
        }
        // устанавливаем заголовок
        tv.setText(String.format(m_titleTemplate, m_selectedItemsCount));
        return tv;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Row 0's placeholder is a LinearLayout, unlike the array rows, so the type check keeps
        // the two kinds of recycled views apart.
        boolean isPlaceholderView = convertView instanceof LinearLayout;

        if (position == 0)
        {
            if (isPlaceholderView)
            {
                return convertView;
            }
            else
            {
                return m_layoutInflater.inflate(R.layout.null_layout, parent, false);
            }

        } else {
            // A recycled placeholder is not passed to the base class; with null it inflates a
            // fresh row of its own layout instead.
            return super.getDropDownView(position, isPlaceholderView ? null : convertView, parent);
        }
    }

    public void setSelectedItemCount(int count) {
        m_selectedItemsCount = count;

        // Notifying makes the bar call getView again and show the new count.
        notifyDataSetChanged();
    }
}
