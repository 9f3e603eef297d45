/*
 * Binds category items to RecyclerView rows, each with a thumbnail and a title whose background
 * takes the category colour. Images load with Glide from the app's image base URL plus the item's
 * image name. Bound rows share one click listener and carry their category as the view tag, so the
 * listener knows which category was picked.
 */
package ir.rallelor.dubshow.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.items.Item_cat;
import ir.rallelor.dubshow.view.Farsi;

import java.util.ArrayList;

public class AdapterCat extends RecyclerView.Adapter<AdapterCat.ViewHolder> {

    private int layoutId;
    private ArrayList<Item_cat> categories;
    public View.OnClickListener clickListener;


    public AdapterCat(int layoutId, ArrayList<Item_cat> categories){
        this.layoutId=layoutId;
        this.categories=categories;
    }


    @Override
    public int getItemCount() {
        return categories == null ? 0:categories.size();
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

       final ImageView thumbnail = holder.thumbnail;
        Farsi title = holder.title;

        // A null or empty image name skips the load and clears the recycled view's image.
        if (categories.get(position).getImage()!=null && !categories.get(position).getImage().equals("")){

            Glide.with(App.context.getApplicationContext())
                    .load(App.imageBaseUrl+categories.get(position).getImage())
                    .into(thumbnail);
        } else
            Glide.with(App.context.getApplicationContext()).clear(thumbnail);

        title.setText(categories.get(position).getTitle());
        // A null or empty colour resets the background to transparent, so a recycled row never
        // keeps another category's colour.
        if(categories.get(position).getColor()!=null && ! categories.get(position).getColor().equals("")){
            // The colour may come with or without a leading '#': both "#3F51B5" and "3F51B5"
            // become "#3F51B5". A string Color.parseColor cannot read throws
            // IllegalArgumentException.
            title.setBackgroundColor(Color.parseColor("#"+categories.get(position).getColor().replace("#","")));
        } else
            title.setBackgroundColor(Color.TRANSPARENT);


        // This replaces the listener the holder registered on the same view, so the holder's own
        // empty onClick no longer runs once the row is bound.
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setTag(categories.get(position));

    }

    @Override
    public AdapterCat.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, parent, false);

        return new AdapterCat.ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
         ImageView  thumbnail;
         Farsi title;



        public ViewHolder(View view){
            super(view);
            view.setOnClickListener(this);

            thumbnail = view.findViewById(R.id.img_cat);
            title = view.findViewById(R.id.txt_title_cat);


        }

        @Override
        public void onClick(View v) {


        }
    }
}
