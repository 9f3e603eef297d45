/*
 * Shows captured-video thumbnails in a RecyclerView. Each row inflates the layout id given to the
 * constructor and uses Glide to load its item's bitmap into the image view. Each row also carries
 * its item as the view tag, so the shared click listener can tell which capture was tapped.
 */
package ir.rallelor.dubshow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.items.Item_CaptureVideo;

import java.util.ArrayList;

public class AdapterCapture extends RecyclerView.Adapter<AdapterCapture.ViewHolder> {

    private int layoutId;
    private ArrayList<Item_CaptureVideo> items;
    /**
     * The owner sets this before rows bind. Every bound row gets this listener, which can read the
     * tapped item back with getTag.
     */
    public View.OnClickListener clickListener;


    public AdapterCapture(int layoutId, ArrayList<Item_CaptureVideo> items){
        this.layoutId=layoutId;
        this.items=items;
    }


    @Override
    public int getItemCount() {
        return items == null ? 0: items.size();
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ImageView thumbnail = holder.thumbnail;

        // Glide runs against the application context, so loads are tied to the app's lifetime
        // rather than to one screen.
        Glide.with(App.context.getApplicationContext())
                .load(items.get(position).getBitmap())
                .into(thumbnail);

        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setTag(items.get(position));

    }

    @Override
    public AdapterCapture.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, parent, false);

        return new AdapterCapture.ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView thumbnail;
        public ViewHolder(View view){
            super(view);
            view.setOnClickListener(this);

            thumbnail = view.findViewById(R.id.img_capture);

        }

        @Override
        public void onClick(View v) {

        }
    }
}
