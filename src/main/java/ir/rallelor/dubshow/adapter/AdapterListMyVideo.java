/*
 * Lists the user's saved videos as thumbnails with a selection mark. Each row treats its item's
 * title as a local file path and lets Glide load a frame from that file. The item's selected flag
 * shows or hides the check icon. The video list is public, so code that reads an item from the row
 * tag can change its selected state, and the next bind shows that change.
 */
package ir.rallelor.dubshow.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.model.Item_My_Video;

import java.io.File;
import java.util.ArrayList;

public class AdapterListMyVideo extends RecyclerView.Adapter<AdapterListMyVideo.ViewHolder> {

    private int layoutId;
    public ArrayList<Item_My_Video> videos;
    public View.OnClickListener clickListener;


    public AdapterListMyVideo(int layoutId, ArrayList<Item_My_Video> videos){
        this.layoutId=layoutId;
        this.videos=videos;
    }


    @Override
    public int getItemCount() {
        return videos == null ? 0: videos.size();
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


       final ImageView thumbnail = holder.thumbnail;
       final ImageView checkedIcon =   holder.checkedIcon;

        if (!videos.get(position).equals("")) {

            Glide.with(App.context)
                    .load(Uri.fromFile(new File(videos.get(position).getTitle())))
                    .into(thumbnail);

        }

        boolean itemSelected = videos.get(position).getSelected();

        // Both branches set visibility, so a recycled row never keeps the check mark of the item
        // it showed before.
        if (itemSelected == true){
            checkedIcon.setVisibility(View.VISIBLE);
        }else{
            checkedIcon.setVisibility(View.GONE);

        }

       holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setTag(videos.get(position));

    }

    @Override
    public AdapterListMyVideo.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, parent, false);

        return new AdapterListMyVideo.ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
         ImageView  thumbnail;
         ImageView  checkedIcon;
        /**
         * The whole row view, kept public so outside code can reach it from the holder.
         */
        public View itemLayout;


        public ViewHolder(View view){
            super(view);
            view.setOnClickListener(this);

            thumbnail = view.findViewById(R.id.img_video);
            checkedIcon = view.findViewById(R.id.img_checked);
            itemLayout = view;

        }

        @Override
        public void onClick(View v) {


        }
    }
}
