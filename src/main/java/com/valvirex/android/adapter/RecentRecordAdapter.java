/*
 * Adapts a list of call records to RecyclerView rows inflated from list_record_item, each held by
 * a RecordViewHolder that caches the row's child views. The caller supplies the list through
 * setCallRecords and may register click and long-click listeners. onBindViewHolder routes each row
 * to bindItem, which fills the name, number, time label and icons. The row at position 0 is drawn
 * differently from the rest: it hides the call-state icon and shows a flag image that depends on
 * the device language. The ImageLoader instance from ImageLoader.getInstance() loads every avatar.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.IconType;
import com.valvirex.android.view.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecentRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, held by reference and null until setCallRecords is called; getItemCount treats
     * null as an empty list.
     */
    private List<CallRecord> callRecords;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Public field filled in the constructor; bindItem draws every avatar into headerImage through
     * it.
     */
    public ImageLoader imageLoader;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public RecentRecordAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Stores the reference without raising any change notification, so the caller has to notify
     * the adapter before the rows refresh.
     */
    public void setCallRecords(List<CallRecord> callRecords){
        this.callRecords = callRecords;
    }

    public List<CallRecord> getCallRecords(){
        return callRecords;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row uses the same layout whatever the view type, and each holder is given the
        // adapter's context.
        View itemView = inflater.inflate(R.layout.list_record_item, viewGroup, false);
        return new RecordViewHolder(itemView, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Only RecordViewHolder instances are bound; any other holder type is left as it is.
        if (viewHolder instanceof RecordViewHolder) {
            bindItem((RecordViewHolder) viewHolder, position);
        }
    }

    /**
     * Fills one row. Position 0 takes a separate branch from all other positions, and both
     * branches end by attaching click listeners that report the position captured at this bind.
     */
    private void bindItem(RecordViewHolder holder, int position) {
        // The first record is shown as the "me" row: the state icon is hidden, the flag is shown,
        // and the avatar is loaded from the record's picture URL with the conference drawable as
        // placeholder.
        if (position == 0) {
            CallRecord callRecord = callRecords.get(0);
            holder.stateImage.setVisibility(View.GONE);
            holder.meFlagImage.setVisibility(View.VISIBLE);
            imageLoader.loadImage(callRecord.getUserPictureUrl(),

                    holder.headerImage, R.drawable.ic_conference_pic);

            holder.callNameText.setText(callRecord.getDisplayName());
            holder.callNumberText.setText(callRecord.getDailNumber());

            Calendar today = Calendar.getInstance();
            SimpleDateFormat ft;
            Calendar recordTime = Calendar.getInstance();
            Date date;
            // Stays empty when the start time is 0, so a record without a start time gets a blank
            // time label.
            String lastCallStr = "";
            if (callRecord.getStartTime() != 0) {
                date = new Date(callRecord.getStartTime());
                recordTime.setTime(date);

                // A different calendar year gives a fixed string. Within the same year the
                // day-of-year decides: the same day is formatted with the "today" pattern, one day
                // earlier gives the "yesterday" string, and anything older is formatted with the
                // older-date pattern. For example, today being day 120 and the record day 119
                // gives the yesterday text. Because day-of-year is compared only inside one year,
                // a record from the last day of the previous year, viewed on the first day of the
                // year, takes the other-year branch.
                if (today.get(Calendar.YEAR) != recordTime.get(Calendar.YEAR)) {
                    lastCallStr = context.getString(R.string.call_history_last_year);
                } else {
                    int todayDay = today.get(Calendar.DAY_OF_YEAR);
                    int recordDay = recordTime.get(Calendar.DAY_OF_YEAR);
                    if (todayDay == recordDay) {
                        // The date patterns come from string resources and are formatted with
                        // Locale.US, so any month or day names in a pattern come out in English
                        // whatever the device locale.
                        ft = new SimpleDateFormat(context.getString(R.string.call_history_today), Locale.US);
                        lastCallStr = ft.format(date);
                    } else if ((todayDay - 1) == recordDay) {
                        lastCallStr = context.getString(R.string.call_history_yesterday);
                    } else {
                        ft = new SimpleDateFormat(context.getString(R.string.call_history_before_yesterday), Locale.US);
                        lastCallStr = ft.format(date);
                    }
                }
            }
            holder.callTimeText.setText(lastCallStr);

            // Only the language code "en" selects the English flag image; any other language, or
            // an empty one, gets the default flag.
            String lang = Locale.getDefault().getLanguage();
            if(!TextUtils.isEmpty(lang) && lang.equals("en")){
                holder.meFlagImage.setImageResource(R.drawable.english_me_image);
            } else{
                holder.meFlagImage.setImageResource(R.drawable.me_meeting_img);
            }

        } else {

            // Rows other than the first reverse the visibility set at position 0. This is needed
            // because a holder used for the first row can be recycled for any other row.
            holder.stateImage.setVisibility(View.VISIBLE);
            holder.meFlagImage.setVisibility(View.GONE);

            CallRecord callRecord = callRecords.get(position);
            // Outgoing, incoming and missed statuses each have their own icon; any other status
            // value reuses the outgoing icon.
            if (callRecord.getCallStatus() == CallRecord.CALL_STATUS_OUTGOING_CALL) {
                holder.stateImage.setBackgroundResource(R.drawable.call_out_image);
            } else if (callRecord.getCallStatus() == CallRecord.CALL_STATUS_INCOMING_CALL) {
                holder.stateImage.setBackgroundResource(R.drawable.call_in_image);
            } else if (callRecord.getCallStatus() == CallRecord.CALL_STATUS_MISS_CALL) {
                holder.stateImage.setBackgroundResource(R.drawable.call_miss_image);
            } else {
                holder.stateImage.setBackgroundResource(R.drawable.call_out_image);
            }

            // A positive call type picks the avatar by type; zero or a negative value falls back
            // to choosing by device type through IconType.
            if (callRecord.getCallType() > 0 ) {
                if (imageLoader != null) {

                    // NEMO, GROUP, H323, BRUCE, TVBOX and PSTNGW show fixed drawables. APP and
                    // CONFERENCE load the record's picture URL with a placeholder. Any other type
                    // uses the device-type icon.
                    switch (callRecord.getCallType()) {
                        case CallRecord.CALL_TYPE_NEMO:
                            imageLoader.loadResource(holder.headerImage,
                                    R.drawable.ic_nemo_circle_nemo);
                            break;
                        case CallRecord.CALL_TYPE_APP:
                            imageLoader
                                    .loadImage(callRecord.getUserPictureUrl(),

                                            holder.headerImage,
                                            R.drawable.ic_contact_detail_user_capture);
                            break;
                        case CallRecord.CALL_TYPE_CONFERENCE:
                            imageLoader.loadImage(callRecord.getUserPictureUrl(),

                                    holder.headerImage,
                                    R.drawable.ic_conference_pic);
                            break;
                        case CallRecord.CALL_TYPE_GROUP:
                            imageLoader.loadResource(holder.headerImage,
                                    R.drawable.ic_nemo_group);
                            break;
                        case CallRecord.CALL_TYPE_H323:
                            imageLoader.loadResource(holder.headerImage,
                                    R.drawable.ic_h323_small);
                            break;
                        case CallRecord.CALL_TYPE_BRUCE:
                            imageLoader.loadResource(holder.headerImage,
                                    R.drawable.ic_me_small);
                            break;
                        case CallRecord.CALL_TYPE_TVBOX:
                            imageLoader.loadResource(holder.headerImage,
                                    R.drawable.ic_me_small);
                            break;
                        case CallRecord.CALL_TYPE_PSTNGW:
                            imageLoader.loadResource(holder.headerImage, R.drawable.icon_pstngw_outgoing);
                            break;
                        default:
                            imageLoader.loadResource(holder.headerImage,
                                    IconType.getIcon(callRecord.getDeviceType()));
                            break;
                    }
                }
            } else {
                // For conference and user devices the device-type icon is the placeholder while
                // the picture URL loads. For all other devices that icon is the image itself.
                int iconType = IconType.getIcon(
                        callRecord.getDeviceType());
                if(IconType.isConference(callRecord.getDeviceType())){
                    imageLoader.loadImage(callRecord.getUserPictureUrl(),
                            holder.headerImage,
                            iconType);
                } else if (IconType.isUser(callRecord.getDeviceType())) {
                    imageLoader.loadImage(callRecord.getUserPictureUrl(),
                            holder.headerImage,
                            iconType, iconType);
                } else {
                    imageLoader.loadResource(
                            holder.headerImage, iconType);
                }
            }

            // Two fixed dial numbers replace the display name with a string resource and the
            // avatar with a fixed drawable. This step runs after the avatar step above, so its
            // drawable wins.
            if ("188188".equals(callRecord.getDailNumber())) {
                holder.callNameText.setText(context.getString(R.string.callCloudVideoServiceCenter));
                imageLoader.loadResource(holder.headerImage,
                        R.drawable.image_188188);
            } else if ("288288".equals(callRecord.getDailNumber())) {
                    holder.callNameText.setText(context.getString(R.string.callServiceCenter));
                imageLoader.loadResource(holder.headerImage,
                        R.drawable.image_288288);
            } else {
                holder.callNameText.setText(callRecord.getDisplayName());
            }

            // Without a dial number, fall back to the user part of the remote URL
            String dialNumber = callRecord.getDailNumber();
            if (TextUtils.isEmpty(dialNumber)) {
                String remoteUrl = callRecord.getRemoteUrl();
                if (!TextUtils.isEmpty(remoteUrl) && remoteUrl.contains("@")) {
                    // The text before the first '@' is shown, so "1001@host" displays "1001". An
                    // empty URL, or one without '@', leaves the empty dial number in place.
                    int index = remoteUrl.indexOf('@');
                    String userPart = remoteUrl.substring(0, index);
                    holder.callNumberText.setText(userPart);
                } else {
                    holder.callNumberText.setText(dialNumber);
                }
            } else {
                holder.callNumberText.setText(dialNumber);
            }

            Calendar today = Calendar.getInstance();
            SimpleDateFormat ft;
            Calendar recordTime = Calendar.getInstance();
            // Unlike the position 0 branch, no zero check guards the start time here. A value of 0
            // becomes the epoch, whose year differs from the current one, so the other-year text
            // is shown.
            Date date = new Date(callRecord.getStartTime());
            recordTime.setTime(date);
            String lastCallStr;
            if (today.get(Calendar.YEAR) != recordTime.get(Calendar.YEAR)) {
                lastCallStr = context.getString(R.string.call_history_last_year);
            } else {
                int todayDay = today.get(Calendar.DAY_OF_YEAR);
                int recordDay = recordTime.get(Calendar.DAY_OF_YEAR);
                if (todayDay == recordDay) {
                    ft = new SimpleDateFormat(context.getString(R.string.call_history_today), Locale.US);
                    lastCallStr = ft.format(date);
                } else if ((todayDay - 1) == recordDay) {
                    lastCallStr = context.getString(R.string.call_history_yesterday);
                } else {
                    ft = new SimpleDateFormat(context.getString(R.string.call_history_before_yesterday), Locale.US);
                    lastCallStr = ft.format(date);
                }
            }
            holder.callTimeText.setText(lastCallStr);
        }

        // Listeners are reattached on every bind and report the position captured here; when no
        // listener is set, a tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(itemLongClickListener != null){
                    itemLongClickListener.onItemLongClick(holder.itemView, position);
                }
                // Returns true even when no listener is set, so every long press is consumed and
                // no plain click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before data arrives.
        if(callRecords != null)
            return callRecords.size();
        return 0;
    }

    /**
     * Looks up the row's child views once when the holder is created, so bindItem can fill them
     * without further findViewById calls.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder{

        private Context context;

        private TextView callTimeText;

        private TextView callNumberText;

        private TextView callNameText;

        private RoundedImageView headerImage;

        private android.widget.ImageView stateImage;

        private android.widget.ImageView meFlagImage;

        public RecordViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;

            callTimeText = itemView.findViewById(R.id.caller_time);
            callNumberText = itemView.findViewById(R.id.caller_number);
            callNameText = itemView.findViewById(R.id.caller_name);
            headerImage = itemView.findViewById(R.id.call_header);
            stateImage = itemView.findViewById(R.id.call_state);
            meFlagImage = itemView.findViewById(R.id.call_me_flag);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener){
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Receives the whole row view and the position it was bound at.
     */
    public interface OnItemClickListener{

        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener{

        void onItemLongClick(View view, int position);
    }
}
