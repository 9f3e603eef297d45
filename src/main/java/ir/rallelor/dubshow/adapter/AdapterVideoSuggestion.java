/*
 * Binds suggested videos to RecyclerView rows with a title, description and thumbnail. The
 * thumbnail loads with Glide from the image base URL plus the item's thumbnail name. Rows carry
 * their item as the view tag for the shared click listener, and refresh rebinds every row.
 */
package ir.rallelor.dubshow.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.items.ItemVideoSuggestion;
import ir.rallelor.dubshow.view.Farsi;

import java.util.ArrayList;

public class AdapterVideoSuggestion extends RecyclerView.Adapter<AdapterVideoSuggestion.ViewHolder> {

    private int layoutId;
    private ArrayList<ItemVideoSuggestion> items;
    public View.OnClickListener clickListener;


    public AdapterVideoSuggestion(int layoutId, ArrayList<ItemVideoSuggestion> items){
        this.layoutId=layoutId;
        this.items=items;
    }


    @Override
    public int getItemCount() {
        return items == null ? 0: items.size();
    }


    /**
     * Redraws every row.
     */
    public void refresh() {
        // The adapter keeps the list reference from the constructor, so items added to or removed
        // from that list appear after this call.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


       final Farsi titleText = holder.titleText;
       final ImageView videoImage = holder.videoImage;
       final Farsi descText = holder.descText;

        titleText.setText(items.get(position).getTitle());
        descText.setText(items.get(position).getDescription());

        // An empty thumbnail skips the load and clears the recycled image; a null thumbnail throws
        // NullPointerException.
        if(!items.get(position).getThumbnail().equals("")){

            Glide.with(App.context.getApplicationContext())
                    .load(App.imageBaseUrl+items.get(position).getThumbnail())
                    .into(videoImage);
        } else
            Glide.with(App.context.getApplicationContext()).clear(videoImage);

       // Set on every bind, replacing the holder's logging listener from the constructor; the
       // listener reads the item back from the row tag.
       holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setTag(items.get(position));

    }

    @Override
    public AdapterVideoSuggestion.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, parent, false);

        return new AdapterVideoSuggestion.ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
      public Farsi titleText;
     ImageView videoImage;
      public Farsi descText;



        public ViewHolder(View view){
            super(view);
            // Registered first, but replaced by the adapter's click listener when the row is
            // bound.
            view.setOnClickListener(this);


            titleText =view.findViewById(R.id.txt_titleVideo);
            videoImage =view.findViewById(R.id.img_video);
            descText =view.findViewById(R.id.txt_des_video);


        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition can return NO_POSITION (-1) while the adapter is updating, so the
            // log may show -1.
            Log.d("onclick", "onClick " + getAdapterPosition() + " " + titleText.getText());
        }
    }
}
