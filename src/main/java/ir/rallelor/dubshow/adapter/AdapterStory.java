/*
 * Renders story rows that combine text, an optional book image and audio playback controls.
 * Binding fills the speaker, title, description and time texts. It loads the image with Picasso
 * unless the item names "img_book", and it shows the seek bar, skip buttons and timer only when
 * the item's playing value is not "false". Only the play/pause button gets the shared click
 * listener and the story as its tag. The holder's playback views are public, so outside code
 * holding a holder can reach them.
 */
package ir.rallelor.dubshow.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.ohoussein.playpause.PlayPauseView;
import com.squareup.picasso.Picasso;

import ir.rallelor.dubshow.App;
import ir.rallelor.dubshow.R;
import ir.rallelor.dubshow.items.Item_Story;
import ir.rallelor.dubshow.view.Farsi;

import java.util.ArrayList;

public class AdapterStory extends RecyclerView.Adapter<AdapterStory.ViewHolder> {

    public View.OnClickListener clickListener;
    private int layoutId;
    /**
     * Public, so outside code can read or change a story's state, which the next bind shows.
     */
    public ArrayList<Item_Story> stories;

    public AdapterStory(int layoutId, ArrayList<Item_Story> stories){
        this.layoutId=layoutId;
        this.stories=stories;
    }

    @Override
    public int getItemCount() {
        return stories == null ? 0:stories.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {

        final Farsi contentText= holder.contentText;
        final Farsi dateText= holder.dateText;
        final Farsi nameText= holder.nameText;
        final PlayPauseView playPauseButton= holder.playPauseButton;
        final Farsi voiceNameText= holder.voiceNameText;
        final ImageView backButton= holder.backButton;
        final ImageView bookImage= holder.bookImage;
        final ImageView forwardButton=  holder.forwardButton;
        final SeekBar seekbar=holder.seekBar;
        final Farsi timerText=holder.timerText;


        seekbar.setClickable(false);

        // The speaker name follows a fixed Persian label; a null speaker prints as "null" through
        // string concatenation.
        voiceNameText.setText("گوینده : "+stories.get(position).getSpeaker());


        // The value "img_book" means no image: the view is hidden instead of loaded. Any other
        // name is appended to the image base URL, and a null image throws NullPointerException.
        if(!stories.get(position).getImage().equals("img_book")) {

            bookImage.setVisibility(View.VISIBLE);
            Picasso.with(App.context)
                    .load(App.imageBaseUrl+stories.get(position).getImage())
                    .into(bookImage);

        }
        else {
            bookImage.setVisibility(View.GONE);
        }

        // Re-enabled on every bind, so a recycled row does not stay disabled.
        playPauseButton.setEnabled(true);

        // A null title or description clears the text of a recycled row.
        if(stories.get(position).getTitle()!=null)
            nameText.setText(stories.get(position).getTitle());
        else
            nameText.setText("");

        // A playing value of "false" hides the seek and timer controls. A null value throws
        // NullPointerException.
        if(stories.get(position).getPlaying().equals("false")){
            backButton.setVisibility(View.GONE);

            forwardButton.setVisibility(View.GONE);

            timerText.setVisibility(View.GONE);

            seekbar.setVisibility(View.GONE);

            //change icon button
            playPauseButton.change(true,false);

        }else{
            // Only visibility changes here; the play/pause icon is left as the previous bind or
            // outside code set it.
            backButton.setVisibility(View.VISIBLE);

            forwardButton.setVisibility(View.VISIBLE);

            seekbar.setVisibility(View.VISIBLE);

            timerText.setVisibility(View.VISIBLE);


        }
        if(stories.get(position).getDescription()!=null)
            contentText.setText(stories.get(position).getDescription());
        else
            contentText.setText("");

        // An empty time clears the old text; a null time throws NullPointerException.
        if(!stories.get(position).getTime().equals(""))
            dateText.setText(stories.get(position).getTime());
        else
            dateText.setText("");


        // The listener sits on the button, not the row, and reads the story from the button's tag.
        playPauseButton.setOnClickListener(clickListener);
        playPauseButton.setTag(stories.get(position));

    }

    @Override
    public AdapterStory.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, parent, false);

        return new ViewHolder(view);
    }

    public  static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
         Farsi dateText;
         Farsi contentText;
         Farsi nameText;
        public PlayPauseView playPauseButton;
        public ImageView backButton;
        public ImageView forwardButton;
        public SeekBar seekBar;
        public Farsi timerText;
        Farsi voiceNameText;
        ImageView bookImage;


            ViewHolder(View view){
            super(view);
            // The row view keeps this listener, since binding only sets a listener on the
            // play/pause button.
            view.setOnClickListener(this);


            dateText =view.findViewById(R.id.txt_date_item);
            nameText =view.findViewById(R.id.txt_name_story_item);
            // These ids must exist in the layout passed to the constructor; a missing id leaves
            // the field null and binding throws.
            playPauseButton =view.findViewById(R.id.main_play_pause_button_item);
            contentText =view.findViewById(R.id.txt_content_story_item);
            backButton =view.findViewById(R.id.btn_back);
            forwardButton =view.findViewById(R.id.btn_forward);
            seekBar =view.findViewById(R.id.seekbar);
            timerText =view.findViewById(R.id.timer1);
            voiceNameText=view.findViewById(R.id.nameVoice);
            bookImage=view.findViewById(R.id.img_book);


        }

        @Override
        public void onClick(View v) {

            // Logs the holder's adapter position together with the date text; this fires only while
            // the row view keeps this listener.
            Log.d("onclick", "onClick " + getAdapterPosition() + " " + dateText.getText());
        }
    }
}
