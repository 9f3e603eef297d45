/*
 * Binds video items to RecyclerView rows showing a title, description, price label, optional
 * duration and a cover image. The item's colour tints an icon and the price card, and the price
 * decides between a priced label and a free label. The cover loads from the image base URL only
 * when the item has a video URL. Each bound row carries its item as the view tag for the shared
 * click listener, and refresh rebinds every row after the list changes.
 */
package ir.rallelor.dubshow.adapter;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.items.Item_video_hoby;
import ir.rallelor.dubshow.view.Farsi;

import java.util.ArrayList;

public class AdapterVideoHoby extends RecyclerView.Adapter<AdapterVideoHoby.ViewHolder> {

    private int layoutId;
    private ArrayList<Item_video_hoby> items;
    public View.OnClickListener clickListener;


    public AdapterVideoHoby(int layoutId, ArrayList<Item_video_hoby> items){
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
        // This is only useful after the list has been changed in place, since the adapter keeps
        // the reference passed to its constructor rather than a copy.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        final Farsi titleText = holder.titleText;
        final Farsi contentText = holder.contentText;
        final ImageView videoImage = holder.videoImage;
        final ImageView itemImage = holder.itemImage;
        final CardView priceCard = holder.priceCard;
        final Farsi priceText = holder.priceText;
        final Farsi timeText = holder.timeText;
        final ImageView timeIcon = holder.timeIcon;


        // The '#' is stripped and added back so both colour forms parse.
        if(items.get(position).getColor()!=null && !items.get(position).getColor().equals(""))
        {

            // For example, "#FF9800" and "FF9800" both become "FF9800" here. A null or empty
            // colour skips this block, leaving the tint and card colour the view had before.
            String color=items.get(position).getColor().replace("#","");


            // Color.parseColor throws IllegalArgumentException for a string it cannot read.
            itemImage.setColorFilter(Color.parseColor("#"+color));
            priceCard.setCardBackgroundColor(Color.parseColor("#"+color));


        }


        // A row with no time hides its time views; a recycled row shows them again for a time.
        if(items.get(position).getTime()==null) {
            timeIcon.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        }else{
            timeText.setText(items.get(position).getTime());
            timeIcon.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);

        }
        titleText.setText(items.get(position).getTitle());
        contentText.setText(items.get(position).getContent());

        // Worked cases: a price of "25000" gives the priced label with 25000 and the currency
        // word, while null, "" and "0" all give the free label.
        String price="";
        if (items.get(position).getPrice()!=null && !items.get(position).getPrice().equals("0") && !items.get(position).getPrice().equals("")){

            price = "قیمت : " + items.get(position).getPrice()+" تومان";
        }else{
            price = "قیمت : رایگان" ;
        }


        priceText.setText(price);


        // The image loads only for a row with a video URL. A null URL throws
        // NullPointerException.
        if(!items.get(position).getVideoUrl().equals("")){

            // The image name, not the video URL, is what loads. A row without a video URL keeps
            // whatever image the recycled view showed.
            Glide.with(App.context.getApplicationContext())
                    .load(App.imageBaseUrl+items.get(position).getImage())
                    .into(videoImage);
        }

       // This replaces the holder's own listener set in the constructor, so the holder's logging
       // onClick stops running once the row is bound.
       holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setTag(items.get(position));

    }

    @Override
    public AdapterVideoHoby.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, parent, false);

        return new AdapterVideoHoby.ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
      public Farsi titleText;
      public Farsi contentText;
        ImageView videoImage;
        ImageView itemImage;
        CardView priceCard;
        Farsi priceText;
        Farsi timeText;
        ImageView timeIcon;



        public ViewHolder(View view){
            super(view);
            view.setOnClickListener(this);


            titleText =view.findViewById(R.id.txt_title_video);
            contentText=view.findViewById(R.id.txt_contentvideo);
            videoImage=view.findViewById(R.id.img_video_new);
            itemImage=view.findViewById(R.id.item_img_list);
            priceCard=view.findViewById(R.id.btn_price);
            priceText=view.findViewById(R.id.txt_price);
            timeText=view.findViewById(R.id.txt_timeVideo);
            timeIcon=view.findViewById(R.id.ic_time);


        }

        @Override
        public void onClick(View v) {

            Log.d("onclick", "onClick " + getAdapterPosition() + " " + titleText.getText());
        }
    }
}
