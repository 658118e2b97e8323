/*
 * Shows eight image tiles in a RecyclerView, resolving drawable resource ids by name once at
 * construction and binding each tile to its id by position.
 */
package jalrevel.py.com.pontifex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jalrevel.py.com.pontifex.R;

public class PostalEffectsAdapter extends RecyclerView.Adapter<PostalEffectsAdapter.ViewHolder> {

    private int availableImagesNum = 8;
    /**
     * Field initialisers run in order, so the array gets availableImagesNum, i.e. 8, slots.
     */
    private int[] mDataset = new int[availableImagesNum];
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView postalImage;

        public ViewHolder(View v) {
            super(v);
            postalImage = (ImageView) v.findViewById(R.id.imgEfect);
        }
    }

    public PostalEffectsAdapter(Context ctx) {

        for(int i = 0; i < availableImagesNum; i++){
            // Looks up drawables named z0_min to z7_min; getIdentifier returns 0 when no drawable
            // of that name exists, and that 0 is what gets stored.
            mDataset[i] =  ctx.getResources().getIdentifier("z"+ i +"_min", "drawable", ctx.getApplicationContext().getPackageName());
        }

    }

    @Override
    public int getItemCount() {
        // Always the array length, 8, however many lookups succeeded.
        return mDataset.length;
    }

    @Override
    public PostalEffectsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflate_image_efect, parent, false);
        // set the view's paddings
        v.setPadding(10,0,10,0);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.postalImage.setImageResource(mDataset[i]);
    }
}
