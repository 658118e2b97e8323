package jalrevel.py.com.pontifex.util.WS.WSHelpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jalrevel.py.com.pontifex.R;

/**
 * Spinner or list adapter over DatosSuscription with prefix filtering on the name.
 */
public class SubscriptionAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater layoutInflater;
    /**
     * Arraylist adaptado que contiene el contenido a rellenar el Spinner
     */
    private ArrayList<DatosSuscription> marcaArrayList, persistArrayList;
    /**
     * TextView para mostrar que los datos no fueron encontrados en el filtrado
     */
    TextView filterNoMatch;
    /**
     * Constructor
     * @param context
     * @param results
     * @param txtNoMatch
     */
    public SubscriptionAdapter(Context context, ArrayList<DatosSuscription> results, TextView txtNoMatch) {
        marcaArrayList = results;
        // persistArrayList keeps the full list so that clearing the filter can restore it.
        persistArrayList = results;
        layoutInflater = LayoutInflater.from(context);
        this.filterNoMatch = txtNoMatch;
    }
    /**
     * Obtener la cantidad de elementos de la lista
     * @return int
     */
    @Override
    public int getCount() {
        return marcaArrayList.size();
    }
    /**
     * Obtener el Nombre del elemento de la fila seleccionada
     * @param position
     * @return String
     */
    @Override
    public Object getItem(int position) {
        // Returns the display name, not the object; use getData to obtain the DatosSuscription.
        return marcaArrayList.get(position).getNombre();
    }
    public DatosSuscription getData(int position){
        return marcaArrayList.get(position);
    }
    /**
     * Obtiene el Id del elemento seleccionado
     * @param position
     * @return long
     */
    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change whenever the filter alters the list.
        return position;
    }
    /**
     * Crea o reutiliza la vista de la fila
     * @param position posicion del elemento seleccionado
     * @return View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.search_dialog_item_1, null);
            holder = new ViewHolder();
            holder.listItem = (TextView) convertView.findViewById(R.id.listItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.listItem.setText(marcaArrayList.get(position).getNombre());
        return convertView;
    }
    /**
     * Metodo para realizar el filtrado
     * @return Filter
     */
    @Override
    public Filter getFilter() {
        Filter searchFilter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                //If there's nothing to filter on, return the original data for your list
                if (constraint == null || constraint.length() == 0) {
                    results.values = persistArrayList;
                    results.count = persistArrayList.size();
                } else {
                    List<DatosSuscription> nMarcaList = new ArrayList<DatosSuscription>();
                    for (DatosSuscription m : persistArrayList) {
                        // Case-insensitive prefix match only; a term in the middle of a name does
                        // not match.
                        if (m.getNombre().toUpperCase()
                                .startsWith(constraint.toString().toUpperCase()))
                            nMarcaList.add(m);
                    }
                    results.values = nMarcaList;
                    results.count = nMarcaList.size();
                }
                return results;
            }
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Shows the no-match view when the filter leaves no rows, which includes an empty
                // original list.
                if(results.count == 0)
                    filterNoMatch.setVisibility(View.VISIBLE);
                else
                    filterNoMatch.setVisibility(View.GONE);
                // Replaces the visible list; the full list stays in persistArrayList.
                marcaArrayList = (ArrayList<DatosSuscription>) results.values;
                notifyDataSetChanged();
            }
        };
        return searchFilter;
    }
    /**
     * Holder con el TextView de la fila
     */
    static class ViewHolder {
        TextView listItem;
    }
}
