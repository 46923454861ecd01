/*
 * Adapts a list of Reason objects into rows that show each reason's name. The arrow icon is made
 * visible only on the final row.
 */
package com.elrovex.fling.features.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrovex.fling.R;
import com.elrovex.fling.data.models.Reason;

import java.util.List;

public class ReportReasonsAdapter extends ArrayAdapter<Reason>
{
    private final LayoutInflater inflater;

    public ReportReasonsAdapter(Context context, int resource, List<Reason> objects)
    {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Reason reason = getItem(position);
        // A fresh row is inflated on every call and convertView is ignored, so a recycled row
        // cannot carry a visible arrow onto another position.
        View v = inflater.inflate(R.layout.row_report_reason, parent, false);

        TextView tv = (TextView) v.findViewById(R.id.row_report_reason_tv_title);
        tv.setText(reason.getName());

        // For example, with four reasons getCount() is 4, so only position 3 shows the arrow.
        if(position == getCount() - 1)
        {
            ImageView iv = (ImageView) v.findViewById(R.id.row_report_reason_iv_arrow);
            iv.setVisibility(View.VISIBLE);
        }

        return v;
    }
}
