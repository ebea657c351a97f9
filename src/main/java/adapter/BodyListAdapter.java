/*
 * A ListView adapter over a list of strings, where each position shows its string in a row
 * inflated from row_body_list, reusing convertView when one is given.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.recode.mybenefitplace.R;

import java.util.List;

/** The body lines of the concierge and call-for-help cards, one text row each. */
public class BodyListAdapter extends BaseAdapter {

    private final List<String> lines;
    private final Context context;

    public BodyListAdapter(List<String> lines, Context context) {
        this.lines = lines;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes the root of row_body_list is a TextView, since recycled views are cast
        // the same way.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_body_list, parent, false));
        row.setText(lines.get(position));
        return row;
    }
}
