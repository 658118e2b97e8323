/*
 * Shows a list of Event objects. Each row parses the event's start time and shows the day, an
 * upper-case month abbreviation and the 24-hour time, next to the name cut to 25 characters and
 * the location cut to 35. getItem returns null and getItemId returns 0, so callers read rows by
 * position through getEventId and DateFormat. The context must be an Activity, since rows are
 * inflated with the Activity's own inflater.
 */
package jalrevel.py.com.pontifex.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jalrevel.py.com.pontifex.R;
import jalrevel.py.com.pontifex.accesdata.model.Event;
import jalrevel.py.com.pontifex.util.imageloader.ImageLoader;

import org.json.JSONArray;

public class EventosAdapter extends BaseAdapter {

    Context contexto;
    ArrayList<Event> data;
    JSONArray listdata;
    LayoutInflater inflater;
    public ImageLoader imageLoader;
    List<String> imagenesList = new ArrayList<>();

    public EventosAdapter(Context cnt, ArrayList<Event> data){
        contexto = cnt;
        inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e("getView", "Invocando metodo getView del EventosAdapter");
        ViewHolder view;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) contexto).getLayoutInflater();
            convertView = inflater.inflate(R.layout.evetn_list_item, parent, false);

            view = new ViewHolder();
            view.txtFechaHora = (TextView) convertView.findViewById(R.id.txtFechaHora);
            view.txtTitleEvent = (TextView) convertView.findViewById(R.id.txtTitleEvent);
            view.txtLugarEvent = (TextView) convertView.findViewById(R.id.txtLugarEvent);
            view.txtFechaDia = (TextView) convertView.findViewById(R.id.day_event);
            view.txtFechaMes = (TextView) convertView.findViewById(R.id.month_event);
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }

        Event current = data.get(position);

        String startTime = current.getStart_time();
        // The pattern expects a numeric zone offset such as -0300 at the end of the start time;
        // text that doesn't match throws ParseException, which is caught below.
        SimpleDateFormat incomingFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date date = null;
        try {
            date = incomingFormat.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("error",e.getMessage());
        }

        // Logs the name truncated the same way as the title.
        Log.e("name", current.getName().length() > 25 ? current.getName().substring(0,25)+"..." : current.getName());
        // A parse failure leaves date null: the row then shows no date or time.
        if (date == null) {
            view.txtFechaDia.setText("");
            view.txtFechaMes.setText("");
            view.txtFechaHora.setText("");
        } else {
            Log.e("date", date.toString());
            // The leading space is part of the pattern, so the day text starts with a space, e.g.
            // " 05" for the fifth.
            SimpleDateFormat outgoingFormat = new SimpleDateFormat(" dd", Locale.getDefault());

            String date_day = outgoingFormat.format(date);

            view.txtFechaDia.setText(date_day);

            outgoingFormat = new SimpleDateFormat(" MMM",Locale.getDefault());

            String date_month = outgoingFormat.format(date);

            // Periods are dropped and letters upper-cased, so an abbreviation like " jun." becomes
            // " JUN".
            view.txtFechaMes.setText(date_month.replace(".","").toUpperCase());

            outgoingFormat = new SimpleDateFormat(" HH:mm",Locale.getDefault());
            String date_hour = outgoingFormat.format(date);

            view.txtFechaHora.setText(date_hour);
        }

        // Names longer than 25 characters show their first 25 plus "...", so 28 characters at
        // most; locations use 35, so 38 at most.
        view.txtTitleEvent.setText(current.getName().length() > 25
                ? current.getName().substring(0,25)+"..."
                : current.getName());
        view.txtLugarEvent.setText(current.getLocation().length() > 35
                ? current.getLocation().substring(0,35)+"..."
                : current.getLocation());
        return convertView;
    }

    /**
     * Returns the start time in epoch milliseconds as text, or null when it can't be read; the HH
     * pattern reads hours on a 24-hour clock.
     */
    public String DateFormat(int position){
        String createdTime = data.get(position).getStart_time();
        SimpleDateFormat formatter = getDateFormat();
        ParsePosition pos = new ParsePosition(0);
        // parse returns null on unreadable input.
        Date start = formatter.parse(createdTime, pos);
        if (start == null) {
            return null;
        }
        // getTime is milliseconds since the epoch in UTC, so the zone offset from the string is
        // already applied.
        long then = start.getTime();
        Log.e("aver ",String.valueOf(then));

        return String.valueOf(then);
    }

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    }

    /**
     * Returns the id of the event at a position; the adapter's own getItemId gives 0 for every
     * row.
     */
    public String getEventId(int position) {
        return data.get(position).getId();
    }

    /**
     * Holds a row's five text views in its tag so each is looked up only once per inflated row.
     */
    static class ViewHolder {
        TextView txtFechaHora, txtTitleEvent, txtFechaDia, txtFechaMes;
        TextView txtLugarEvent;
    }
}
