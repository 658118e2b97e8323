/*
 * Adapts a set of places for a list view. The constructor turns each EngageObject into an
 * AppPreview with its distance in metres from the user, gathers the distinct categories, and sorts
 * nearest first when a user position is known. Three list references drive what is shown: mApps is
 * the list rows are drawn from, persistenApps is the base that id filters and name searches start
 * from, and persistenAppsFinal keeps the full set so refreshList and setFilterComerciosNoPersist
 * can restore it. Filtering swaps these references for new lists and calls notifyDataSetChanged.
 * The AppPreview objects themselves are shared by every list.
 */
package jalrevel.py.com.pontifex.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jalrevel.py.com.pontifex.MapActivity;
import jalrevel.py.com.pontifex.R;
import jalrevel.py.com.pontifex.accesdata.model.AppPreview;
import jalrevel.py.com.pontifex.accesdata.model.EngageListObject;
import jalrevel.py.com.pontifex.util.imageloader.ImageLoader;

public class AppPreviewAdapter extends ArrayAdapter<AppPreview> implements Filterable {
	private ArrayList<AppPreview> mApps = new ArrayList<AppPreview>();
    public ArrayList<String> categories = new ArrayList<String>();
    public ArrayList<String> subcategories = new ArrayList<String>();
    public String categoryToFilter = "";
    public String subcategoryToFilter = "";
    public LatLng user = null;
	private LayoutInflater mInflater;
    Context myContext;
    ArrayList<Boolean> downloadint;
	private ArrayList<AppPreview> persistenApps, persistenAppsFinal ;
    ImageView[] arImages;
    public ImageLoader imageLoader;
	public AppPreviewAdapter(Context ctx, int textViewResourceId, EngageListObject pApps, LatLng pUser) {
	    super(ctx, textViewResourceId);
		mInflater = LayoutInflater.from(ctx);
        myContext = ctx;
        user = pUser;
        downloadint = new ArrayList<Boolean>();
		for(int i=0;i<pApps.size();i++){
            double distance = 0;
            // Distance runs from the user to this item's coordinates; with no user it stays 0 and
            // only a log line is written.
            if(pUser != null) distance = distance(new LatLng(user.latitude, user.longitude), new LatLng(pApps.get(i).getLatitud(),pApps.get(i).getLongitud()));
            else Log.e("user is","null");
            mApps.add(new AppPreview(myContext, pApps.get(i).getId(), pApps.get(i).getName(), pApps.get(i).getCategory(), pApps.get(i).getIconURL(), pApps.get(i).getLatitud(),pApps.get(i).getLongitud(),distance));
            // Each category is added once, so categories holds distinct values in first-seen
            // order.
            addNewToList(pApps.get(i).getCategory(),categories);
		}
        // Sorting happens only with a user position, so without one the rows keep the input order.
        if(user != null) SortByDistance();
        // Both assignments alias mApps rather than copying it. After construction all three fields
        // are the same list object, and any sort or distance change on it shows through each.
        persistenApps = mApps;
        persistenAppsFinal = persistenApps;
        arImages = new ImageView[mApps.size()];
        imageLoader = new ImageLoader(myContext.getApplicationContext());
	}

    /**
     * Appends value only when no equal string is already present, and returns the same list it was
     * given. For example, ["A"] plus "A" stays ["A"], and plus "B" becomes ["A", "B"].
     */
    public ArrayList<String> addNewToList(String value, ArrayList<String> array){
        if(!array.isEmpty()){
            for(int i=0;i<array.size();i++){
                if(array.get(i).equals(value)) return array;
            }

            array.add(value);
            return array;
        }else{
            array.add(value);
            return array;
        }
    }

	public ArrayList<AppPreview> getMApps(){
		return mApps;
	}

	/**
	 * pUser must be non-null, since its coordinates are read for every item. Only items in mApps,
	 * the shown list, get new distances, but the objects are shared, so any other list holding
	 * them sees the change. mApps is then re-sorted nearest first.
	 */
	public void RecalculateDistances(LatLng pUser){
		user = pUser;
		for(int i=0;i<mApps.size();i++){
			double tDistance = distance(new LatLng(user.latitude, user.longitude), new LatLng(mApps.get(i).lat, mApps.get(i).lon));
			mApps.get(i).distance = tDistance;
		}
		SortByDistance();
	}

	 public void SetDistanceToZero(){
	 	for(int i=0;i<mApps.size();i++){
	 		mApps.get(i).distance = 0;
	 	}
	}

	/**
	 * Sorts mApps in place by ascending distance, nearest first; ties keep their relative order
	 * because Collections.sort is stable.
	 */
	public void SortByDistance(){
		Collections.sort(mApps, new Comparator<AppPreview>() {
	        @Override
	        public int compare(AppPreview app1, AppPreview app2)
	        {
	            if(app1.distance > app2.distance) return 1;
	            if(app1.distance == app2.distance) return 0;
	            return -1;
	        }
	    });
	}

	  @Override
	  public int getCount() {
		  return mApps.size();
	  }

	  public AppPreview getItem(int position) {
		  return mApps.get(position);
	  }

      /**
       * Searches persistenApps, not mApps. An item hidden by a name search is still found, while
       * one dropped by setFilterComercios is not; null comes back when no id matches.
       */
      public AppPreview getItemByID(String id) {
          for(int i=0;i<persistenApps.size();i++){
              if(persistenApps.get(i).id.equals(id)){
                  return persistenApps.get(i);
              }
          }
          return null;
      }

	  /**
	   * Starts over from persistenApps and keeps each item whose id appears in appFilter, in the
	   * adapter's order rather than appFilter's. A base of [a, b, c] with filter [c, a] gives [a,
	   * c]; an empty filter gives an empty list.
	   */
	  public void setFilterComercios(ArrayList<String> appFilter) {
          mApps = persistenApps;
          ArrayList<AppPreview> filter = new ArrayList<AppPreview>();
          for(int x=0;x<mApps.size();x++){
              AppPreview currentApp = mApps.get(x);
              for(int j = 0;j < appFilter.size();j++){
                  String appid = appFilter.get(j);
                  if(currentApp.id.equals(appid) ){
                      filter.add(currentApp);
                      break;
                  }
              }
          }

		  mApps = filter;
          // The result also becomes the new base, so the next filter or name search narrows it
          // further instead of starting from the full set.
          persistenApps = filter;
          Log.e("count persist",String.valueOf(persistenApps.size()));
          Log.e("count mApps",String.valueOf(mApps.size()));
		  notifyDataSetChanged();
	  }

    /**
     * Applies the id filter to the shown rows, then points persistenApps back at the full set so
     * later filters and searches start from every item again.
     */
    public void setFilterComerciosNoPersist(ArrayList<String> appFilter) {
        setFilterComercios(appFilter);
        persistenApps = persistenAppsFinal;
    }

    /**
     * Undoes every filter and search by pointing both the base and the shown list at the full set.
     */
    public void refreshList() {
        Log.e("AppPreviewAdapterV2","refreshList");
        persistenApps = persistenAppsFinal;
        mApps = persistenApps;
        notifyDataSetChanged();

    }

    /**
     * Row ids are just positions, so they change whenever filtering or sorting reorders rows.
     */
    public long getItemId(int position) {
	    return position;
	  }

	  public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder;
	    if (convertView == null) {
	      convertView = mInflater.inflate(R.layout.map_back_item, parent, false);
	      holder = new ViewHolder();
	      holder.image =  (ImageView)convertView.findViewById(R.id.icono);
	      holder.appName = (TextView)convertView.findViewById(R.id.name);
	      holder.appDistance = (TextView)convertView.findViewById(R.id.distance);
	      // Only when a new row is inflated does the item at this position get this image view as
	      // its mView; recycled rows leave mView unchanged.
	      mApps.get(position).mView = holder.image;
          holder.isFav=false;
	      convertView.setTag(holder);

	    } else {
	      holder = (ViewHolder) convertView.getTag();
	    }
        // Clears any bitmap left from the row's previous item before ImageLoader is asked to show
        // this item's icon.
        holder.image.setImageBitmap(null);
	    holder.appName.setText(mApps.get(position).name);
        holder.appDistance.setText(getBetterValueKmMetres(mApps.get(position).distance));
        imageLoader.DisplayImage(mApps.get(position).url, holder.image);     
	    return convertView;
	  }

    /**
     * Haversine great-circle distance on a sphere of radius 6366 km, returned in metres. Two
     * points one degree of latitude apart on the same meridian give c ≈ 0.017453 rad and d ≈
     * 111.11 km, so the result is about 111108 m.
     */
    public static double distance(LatLng StartP, LatLng EndP) {
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double R = 6366; // Radius of the earth in km
        double dLat = Math.toRadians(lat2-lat1);
        double dLon = Math.toRadians(lon2-lon1);
        double a =
                Math.sin(dLat/2) * Math. sin(dLat/2) +
                        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon/2) * Math.sin(dLon/2)
                ;
        double c = 2 * Math.asin(Math.sqrt(a));
        double d = R * c; // Distance in km
        return d*1000;
    }

    public static String getBetterValueKmMetres(double pValue){
        String output;
        // The cast applies before the division, so metres are truncated and then integer-divided.
        // 999.9 gives 0 and prints in metres, while 1500 gives 1 and prints as 1.50 Km; separators
        // follow the default locale.
        int intDivider = (int)pValue / 1000;
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        if (intDivider > 0) {
            output = format.format(pValue/1000);
            output+=" Km";
        }else{
            output = format.format(pValue);
            output+=" m";
        }
        return output;
    }

    public Filter getFilter() {
        Filter searchFilter = new Filter() {

            // Every run starts from persistenApps, so successive searches don't compound. An empty
            // or null constraint returns the whole base. Otherwise names are matched
            // case-insensitively by substring, keeping base order, so "cen" matches "Bar Centro".
            protected FilterResults performFiltering(CharSequence constraint) {
                mApps = persistenApps;
                FilterResults results = new FilterResults();
                if (constraint == null || constraint.length() == 0) {
                    results.values = persistenApps;
                    results.count = persistenApps.size();
                } else {
                    Log.d("filter request", constraint.toString());
                    final List<AppPreview> nMarcaList = new ArrayList<AppPreview>();
                    Log.e("size",String.valueOf(mApps.size()));
                    for (AppPreview app : mApps) {
                        Log.e("nombre app: ",app.name + " == " + constraint.toString().toLowerCase());
                        if (app.name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            Log.e("category app select", app.name);
                            nMarcaList.add(app);
                        }
                    }

                    results.values = nMarcaList;
                    results.count = nMarcaList.size();
                    // A text search clears any category and subcategory selection.
                    categoryToFilter ="";
                    subcategoryToFilter="";
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The search result replaces the shown list. When the context is a MapActivity,
                // its no-results text is visible only for an empty result.
                mApps = (ArrayList<AppPreview>) results.values;
                Log.e("apps a mostrar",String.valueOf(mApps.size()));
                if(myContext instanceof MapActivity) {
                    if(mApps.size()==0){
                        ((MapActivity) myContext).txtNoResultBuscar.setVisibility(View.VISIBLE);
                    }else{
                        ((MapActivity) myContext).txtNoResultBuscar.setVisibility(View.GONE);
                    }
                }

                 notifyDataSetChanged();

            }
        };

        return searchFilter;
    }


	 /**
	  * Caches a row's child views in the row's tag so findViewById runs once per inflated row.
	  */
	 static class ViewHolder {
	    ImageView image;
	    TextView appName, appDistance, SubCategory, Category;
        Boolean isFav;
	  }

}
