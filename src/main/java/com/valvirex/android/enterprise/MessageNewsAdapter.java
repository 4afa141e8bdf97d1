/*
 * Renders a list of messages in a RecyclerView, using one row layout whose sections are shown or
 * hidden according to each message's msgType. For each row, bindHolder parses the optional JSON
 * extra into a MessageExtraEntity, picks the visible sections, formats the time label and
 * description, and attaches click listeners. Taps open web pages, the weekly summary, the
 * invitation screen or a voucher dialog, or go back to the host through AcceptRejectListener and
 * ScheduleListener. The constructor needs the context to be the MessageNewsActivity.
 * setMessageData must be called before the list is shown, and bindHolder overwrites several shared
 * fields on every bind.
 */
package com.valvirex.android.enterprise;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.net.Uri;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.business.actions.InvitationActivity;
import com.valvirex.android.activity.business.rank.WeekSummaryActivity;
import com.valvirex.android.manager.ContactManager;
import com.valvirex.android.model.UIConfigModel;
import com.valvirex.android.net.bean.UrlBean;
import com.valvirex.android.preferences.EnterprisePreferences;
import com.valvirex.android.preferences.NewsMessagePreferences;
import com.valvirex.android.preferences.UiConfigPreferences;
import com.valvirex.android.preferences.UserConfigPreferences;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.MessageData;
import com.valvirex.android.rest.model.MessageExtraEntity;
import com.valvirex.android.utils.DateUtils;
import com.valvirex.android.view.ExpandableTextView;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.android.view.dialog.PriceTicketsDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalrovik.common.util.DensityUtil;
import com.jalrovik.net.manager.UrlManager;
import api.service.IServiceAidl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 消息适配器
 */
public class MessageNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Hosting context, used to inflate rows, resolve strings and start activities; it is the same
     * object later cast into activity.
     */
    private Context context;
    /**
     * Backing list read by getItemCount and bindHolder; until setMessageData supplies it,
     * getItemCount would throw a NullPointerException.
     */
    private List<MessageData> messageDataList;
    private LayoutInflater inflater;
    /**
     * Optional host callback for accept, reject and type-8 item taps; every call site checks it
     * for null first.
     */
    private AcceptRejectListener buttonListener;

    /**
     * Optional host callback for the two buttons of the type-14 training card; both call sites
     * check it for null.
     */
    private ScheduleListener scheduleListener;

    private static final String TAG = "messageNewsAdapter";
    /**
     * Written only inside the row click handler, where it holds the clicked flag last looked up
     * for a plan item id.
     */
    private boolean isInEnterprise;
    /**
     * Binder interface used by sendMessageFeedback; while it is null, feedback is not sent.
     */
    private IServiceAidl remoteService;
    /**
     * Parsed extra of the row currently being bound; bindHolder resets and reparses it on each
     * call, so listeners must not read this field later.
     */
    private MessageExtraEntity extraEntity;
    /**
     * source, userPhone, enterpriseId and realName are shared across rows and are assigned only by
     * binds of msgType 1 or 3; they keep the values from the most recent bind that set them.
     */
    private String source;
    private String userPhone;
    private String enterpriseId;
    private String realName;
    /**
     * Voucher dialog, built lazily by showPriceDialog; openVoucherPage clears it first, so each
     * tap builds the dialog from that message's content.
     */
    private PriceTicketsDialog priceDialog;
    /**
     * Supplies the user profile id, display name and security key for the CRM and voucher URLs;
     * while it is null, those taps open nothing.
     */
    private LoginResponse loginResponse;
    /**
     * Same object as context, cast once so the adapter can reach the window manager, the fragment
     * manager and markLocalRead.
     */
    private MessageNewsActivity activity;
    /**
     * One Gson instance, reused for every parse of a message's extra JSON.
     */
    private Gson gson;

    /**
     * Only replaces the reference and triggers no refresh; the caller must notify the adapter for
     * new rows to appear.
     */
    public void setMessageData(List<MessageData> messageDataList) {
        this.messageDataList = messageDataList;

    }
    public void setRemoteService(IServiceAidl remoteService){
        this.remoteService = remoteService;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }
    /**
     * Throws ClassCastException at construction if the context is not a MessageNewsActivity,
     * because activity is cast here.
     */
    public MessageNewsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.gson = new Gson();
        activity = (MessageNewsActivity) context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses this one layout whatever viewType is passed; the message kind is
        // expressed only by which sections bindHolder makes visible.
        View itemView = inflater.inflate(R.layout.message_news_layout_item_two, parent, false);
        return new MessageViewHolder(itemView,context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
       // onCreateViewHolder always returns a MessageViewHolder, so this check passes for every
       // holder this adapter creates.
       if (holder instanceof MessageViewHolder){
           MessageViewHolder viewHolder = (MessageViewHolder) holder;
           bindHolder(viewHolder, position);
       }
    }

    /**
     * Steps in order: parse the extra, set the unread dot, choose sections by msgType, adjust
     * margins for merged rows, build the time label, fill the description and avatar, attach click
     * listeners, then fill the type-14 card. Holders are recycled, so each case has to set every
     * section it relies on; a view that no case touches keeps the state from the row it showed
     * before.
     */
    @SuppressLint("SimpleDateFormat")
    private void bindHolder(MessageViewHolder holder, int position) {
        MessageData messageData = messageDataList.get(position);
        String extra = messageData.getExtra();//消息通知信息
        String msgId = messageData.getMsgId();//消息ID
        int msgType = messageData.getMsgType();//消息展示类型
        int readStatus = messageData.getReadStatus();//阅读状态
        // Cleared first, so an empty or unparsable extra leaves null here rather than the entity
        // of the previously bound row.
        extraEntity = null;
        if (!TextUtils.isEmpty(extra)){
            try{
                // Any parsing exception is logged and swallowed; extraEntity then stays null, and
                // the type branches below treat the extra as missing.
                extraEntity = gson.fromJson(extra, MessageExtraEntity.class);
            }catch (Exception e){
                L.i(TAG, "extra : " + extra + ", error : " + e.getMessage());
            }
        }

        // Captured as a local so the click handler later uses this row's plan item id; it is null
        // when there is no parsed extra.
        String planItemId = extraEntity != null ? extraEntity.getUserPushPlanItemId() : null;

        // 做消息已读未读的更新
        if (readStatus == 0) {
            holder.redPointView.setVisibility(View.VISIBLE);
        } else if (readStatus == 1) {
            holder.redPointView.setVisibility(View.GONE);
        }
        // Reset for every row; only the msgType 14 case shows the training card again, and only
        // case 3 with a parsed extra shows the status block.
        holder.enterpriseTrainLayout.setVisibility(View.GONE);
        holder.statusLayout.setVisibility(View.GONE);

        //消息展示的逻辑
        switch (msgType){
            // Type 0: shows only the enterprise-created card, whose title and description are
            // filled further down for every row.
            case 0:
                holder.timeView.setVisibility(View.VISIBLE);
                holder.createEnterpriseLayout.setVisibility(View.VISIBLE);
                holder.messageLayout.setVisibility(View.GONE);
                holder.rankLayout.setVisibility(View.GONE);
                break;
            // Type 1: with a non-empty source in the extra, shows the join block with source and
            // phone but keeps the accept/reject buttons and the status labels hidden; with no
            // extra or no source it shows the plain description.
            case 1:
               L.i(TAG,"extra："+extra);
                holder.timeView.setVisibility(View.VISIBLE);
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.createEnterpriseLayout.setVisibility(View.GONE);
                holder.rankLayout.setVisibility(View.GONE);
                holder.lookDetailView.setVisibility(View.GONE);
                holder.messageFlagView.setVisibility(View.GONE);
                holder.remarksView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(extra)){
                    holder.joinEnterpriseLayout.setVisibility(View.GONE);
                    holder.describeView.setVisibility(View.VISIBLE);
                    holder.userPhoneView.setVisibility(View.GONE);
                }else {
                    if (extraEntity != null) {
                        source = extraEntity.getSource();
                        userPhone = extraEntity.getUserPhone();
                        if (TextUtils.isEmpty(source)) {
                            holder.joinEnterpriseLayout.setVisibility(View.GONE);
                            holder.describeView.setVisibility(View.VISIBLE);
                            holder.userPhoneView.setVisibility(View.GONE);
                        } else {
                            holder.describeView.setVisibility(View.GONE);
                            holder.userPhoneView.setVisibility(View.VISIBLE);
                            holder.joinEnterpriseLayout.setVisibility(View.VISIBLE);
                            holder.enterpriseSourceView.setVisibility(View.VISIBLE);
                            holder.hasRejectView.setVisibility(View.GONE);
                            holder.hasPassView.setVisibility(View.GONE);
                            holder.requestEnterpriseLayout.setVisibility(View.GONE);
                            holder.enterpriseSourceView.setText(source);
                            holder.userPhoneView.setText(userPhone);
                            holder.statusLayout.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Type 3: a join request; when the extra is empty, this case changes no visibility.
            // Status 0 shows the accept/reject buttons, 1 the passed label, 2 the rejected text
            // and 3 the invalidated text.
            case 3:
                //消息展示
                if (!TextUtils.isEmpty(extra)){
                    L.i(TAG,"extra："+extra);
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.messageLayout.setVisibility(View.VISIBLE);
                    holder.joinEnterpriseLayout.setVisibility(View.VISIBLE);
                    holder.rankLayout.setVisibility(View.GONE);
                    holder.createEnterpriseLayout.setVisibility(View.GONE);
                    holder.lookDetailView.setVisibility(View.GONE);
                    holder.messageFlagView.setVisibility(View.GONE);
                    holder.remarksView.setVisibility(View.VISIBLE);
                    holder.enterpriseSourceView.setVisibility(View.VISIBLE);
                    holder.describeView.setVisibility(View.GONE);
                    holder.userPhoneView.setVisibility(View.VISIBLE);
                    if (extraEntity != null){
                        int status = extraEntity.getStatus();
                        userPhone = extraEntity.getUserPhone();
                        enterpriseId = extraEntity.getEnterpriseId();
                        realName = extraEntity.getRealName();

                        source = extraEntity.getSource();
                        if (TextUtils.isEmpty(source)){
                            // With no source in the extra, a fixed apply-to-join string is shown
                            // in place of it.
                            holder.enterpriseSourceView.setText(context.getString(R.string.string_apply_join_company));
                        }else {
                            holder.enterpriseSourceView.setText(source);
                        }
                        if (TextUtils.isEmpty(realName)){
                            holder.remarksView.setVisibility(View.GONE);
                        }else {
                            holder.remarksView.setText(context.getString(R.string.string_remark_tip,realName));
                        }
                        holder.userPhoneView.setText(userPhone);

                        if (status == 0){
                            holder.requestEnterpriseLayout.setVisibility(View.VISIBLE);
                            holder.hasPassView.setVisibility(View.GONE);
                            holder.hasRejectView.setVisibility(View.GONE);
                        }else if (status ==1){
                            holder.requestEnterpriseLayout.setVisibility(View.GONE);
                            holder.hasPassView.setVisibility(View.VISIBLE);
                            holder.hasRejectView.setVisibility(View.GONE);
                        }else if (status == 2){
                            holder.requestEnterpriseLayout.setVisibility(View.GONE);
                            holder.hasPassView.setVisibility(View.GONE);
                            holder.hasRejectView.setVisibility(View.VISIBLE);
                            holder.hasRejectView.setText(context.getString(R.string.string_rejected_tip));
                        }else if (status == 3){
                            holder.requestEnterpriseLayout.setVisibility(View.GONE);
                            holder.hasPassView.setVisibility(View.GONE);
                            holder.hasRejectView.setVisibility(View.VISIBLE);
                            holder.hasRejectView.setText(context.getString(R.string.string_invalidated_tip));
                        }
                        // The status block is shown whatever the status value was; for a value
                        // outside 0 to 3, the three status views keep their previous state.
                        holder.statusLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Types 4, 5, 9 and 10 share one plain notice card: message block with description,
            // and no phone, join block, link or flag.
            case 4:
            case 5:
            case 9:
            case 10:
                holder.timeView.setVisibility(View.VISIBLE);
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.describeView.setVisibility(View.VISIBLE);
                holder.userPhoneView.setVisibility(View.GONE);
                holder.createEnterpriseLayout.setVisibility(View.GONE);
                holder.rankLayout.setVisibility(View.GONE);
                holder.joinEnterpriseLayout.setVisibility(View.GONE);
                holder.lookDetailView.setVisibility(View.GONE);
                holder.messageFlagView.setVisibility(View.GONE);
                holder.remarksView.setVisibility(View.GONE);
                break;
            // Types 6 and 13 show the notice card with a look-detail link; the row tap then opens
            // the voucher page for 6 and a web page for 13.
            case 6:
            case 13:
                holder.timeView.setVisibility(View.VISIBLE);
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.describeView.setVisibility(View.VISIBLE);
                holder.userPhoneView.setVisibility(View.GONE);
                holder.messageFlagView.setVisibility(View.GONE);
                holder.createEnterpriseLayout.setVisibility(View.GONE);
                holder.rankLayout.setVisibility(View.GONE);
                holder.joinEnterpriseLayout.setVisibility(View.GONE);
                holder.lookDetailView.setVisibility(View.VISIBLE);
                holder.remarksView.setVisibility(View.GONE);
                holder.lookDetailView.setText(context.getString(R.string.string_look_detail));
                break;
            // Type 7 uses the same card, with its link text leading to the meeting; tapping the
            // row opens the invitation screen.
            case 7:
                holder.timeView.setVisibility(View.VISIBLE);
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.describeView.setVisibility(View.VISIBLE);
                holder.userPhoneView.setVisibility(View.GONE);
                holder.messageFlagView.setVisibility(View.GONE);
                holder.createEnterpriseLayout.setVisibility(View.GONE);
                holder.rankLayout.setVisibility(View.GONE);
                holder.joinEnterpriseLayout.setVisibility(View.GONE);
                holder.remarksView.setVisibility(View.GONE);
                holder.lookDetailView.setVisibility(View.VISIBLE);
                holder.lookDetailView.setText(context.getString(R.string.go_to_start_meeting));

                break;
            // Type 8 is the only case that shows the message flag; tapping the row opens the CRM
            // page and marks the message read.
            case 8:
                holder.timeView.setVisibility(View.VISIBLE);
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.describeView.setVisibility(View.VISIBLE);
                holder.userPhoneView.setVisibility(View.GONE);
                holder.messageFlagView.setVisibility(View.VISIBLE);
                holder.createEnterpriseLayout.setVisibility(View.GONE);
                holder.rankLayout.setVisibility(View.GONE);
                holder.remarksView.setVisibility(View.GONE);
                holder.joinEnterpriseLayout.setVisibility(View.GONE);
                holder.lookDetailView.setVisibility(View.VISIBLE);
                holder.lookDetailView.setText(context.getString(R.string.string_go_to_see));
                break;
            // Type 11 shows only the rank/report block, filled from msgDesc further down; a tap
            // opens the weekly summary.
            case 11:
                holder.timeView.setVisibility(View.VISIBLE);
                holder.createEnterpriseLayout.setVisibility(View.GONE);
                holder.messageLayout.setVisibility(View.GONE);
                holder.rankLayout.setVisibility(View.VISIBLE);
                break;
            // Type 12 hides all main sections, including the time label, so the row shows almost
            // nothing from this switch.
            case 12:
                holder.timeView.setVisibility(View.GONE);
                holder.createEnterpriseLayout.setVisibility(View.GONE);
                holder.messageLayout.setVisibility(View.GONE);
                holder.rankLayout.setVisibility(View.GONE);
                break;
            // Type 14 shows only the training card; a msgType with no case here changes no
            // visibility at all.
            case 14:
                holder.timeView.setVisibility(View.VISIBLE);
                holder.createEnterpriseLayout.setVisibility(View.GONE);
                holder.messageLayout.setVisibility(View.GONE);
                holder.rankLayout.setVisibility(View.GONE);
                holder.enterpriseTrainLayout.setVisibility(View.VISIBLE);
                break;
        }

        // Merged rows share the time label of the row before, so it is hidden and the three card
        // layouts get 15 dp side margins, 0 top and 10 dp bottom, converted to pixels.
        if (messageData.isMerge()) {
            holder.timeView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) holder.messageLayout.getLayoutParams();
            messageParams.setMargins(DensityUtil.dpToPx(15.0F), 0, DensityUtil.dpToPx(15.0F), DensityUtil.dpToPx(10.0F));
            holder.messageLayout.setLayoutParams(messageParams);

            RelativeLayout.LayoutParams createParams = (RelativeLayout.LayoutParams) holder.createEnterpriseLayout.getLayoutParams();
            createParams.setMargins(DensityUtil.dpToPx(15.0F), 0, DensityUtil.dpToPx(15.0F), DensityUtil.dpToPx(10.0F));
            holder.createEnterpriseLayout.setLayoutParams(createParams);

            RelativeLayout.LayoutParams rankParams = (RelativeLayout.LayoutParams) holder.rankLayout.getLayoutParams();
            rankParams.setMargins(DensityUtil.dpToPx(15.0F), 0, DensityUtil.dpToPx(15.0F), DensityUtil.dpToPx(10.0F));
            holder.rankLayout.setLayoutParams(rankParams);

        } else if(msgType == 12) {
            holder.timeView.setVisibility(View.GONE);
        }else {
            holder.timeView.setVisibility(View.VISIBLE);
        }


        String msgTitle = messageData.getMsgTitle();
        String msgDesc = messageData.getMsgDesc();

        //格式化时间设置
        Calendar currentTime = Calendar.getInstance();
        Calendar timeMessage = Calendar.getInstance();
        // The timestamp is read as milliseconds since the epoch, as the Date constructor expects.
        Date date = new Date(messageData.getTimestamp());
        timeMessage.setTime(date);
        String timeDate = "";
        String callTime = DateUtils.timeToStringMinuteSecond(date);

        if (currentTime.get(Calendar.YEAR) != timeMessage.get(Calendar.YEAR)) {
            timeDate = context.getString(R.string.call_history_last_year);
        } else if (currentTime.get(Calendar.DAY_OF_YEAR) == timeMessage.get(Calendar.DAY_OF_YEAR)) {
            // Locale.US keeps digits and any month or day names in this pattern independent of the
            // device language.
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.call_history_today),Locale.US);
            String time = sdf.format(date);
            timeDate =context.getString(R.string.message_today) + time;

        } else if ((currentTime.get(Calendar.DAY_OF_YEAR) - 1) == timeMessage.get(Calendar.DAY_OF_YEAR)) {
            timeDate = context.getString(R.string.call_history_yesterday) + callTime;

        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.message_before_yesterday),Locale.US);
            String time = sdf.format(date);
            timeDate = time;
        }
        holder.timeView.setText(timeDate);
        holder.userNameView.setText(msgTitle);
        holder.reportTitleView.setText(msgTitle);
        //设置描述
        int witdh = activity.getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dpToPx(90.0F);
        holder.describeView.initWidth(witdh);
        holder.describeView.setMaxLines(3);
        holder.describeView.setHasAnimation(false);
        holder.describeView.setCloseInNewLine(false);
        holder.describeView.setOpenSuffixColor(context.getResources().getColor(R.color.jalrovik_main_blue));
        holder.describeView.setCloseSuffixColor(context.getResources().getColor(R.color.jalrovik_main_blue));

        // Type 6 shows only the text before the first dash; for example "Gift-1-199-x" displays
        // "Gift", while the full string is kept for openVoucherPage.
        if (msgType == 6){
            String[] stringTitle = msgDesc.split("-");
            if (stringTitle != null && stringTitle.length > 0){
                holder.describeView.setOriginalText(stringTitle[0]);
            }else {
                holder.describeView.setOriginalText(msgDesc);
            }
        }else if (msgType == 11){
            String[] stringTitleOne = msgDesc.split("@");
            if (stringTitleOne != null && stringTitleOne.length >= 2){
                 String[] stringTitle = stringTitleOne[0].split("-");
                if (stringTitle != null && stringTitle.length >= 4){
                   holder.reportSummaryView.setText(stringTitle[0].trim());
                   holder.reportRankView.setText(stringTitle[1].trim());
                   holder.reportExtremeView.setText(stringTitle[2].trim());
                   holder.reportOttoView.setText(stringTitle[3].trim());
                }
            }
        }else {
            holder.describeView.setOriginalText(msgDesc);
        }

        //设置头像
        if (msgType == 5 || msgType == 6 || msgType == 7 || msgType == 8
                || msgType == 9 || msgType == 10 || msgType == 13){
            holder.avatarView.setImageResource(R.drawable.system_news_image);
        }else {
            if (TextUtils.isEmpty(messageData.getImgUrl())) {
                holder.avatarView.setImageResource(R.drawable.ic_contact_detail_user_capture);
                holder.userAvatarView.setImageResource(R.drawable.ic_contact_detail_user_capture);
            } else {
                holder.avatarView.setOval(true);
                Glide.with(context).load(messageData.getImgUrl()).into(holder.avatarView);
                holder.userAvatarView.setOval(true);
                Glide.with(context).load(messageData.getImgUrl()).into(holder.userAvatarView);
            }
        }
        // Filled for every row, although only the type-0 card makes these views visible.
        holder.successEnterpriseView.setText(messageData.getMsgTitle());
        holder.introduceView.setText(messageData.getMsgDesc());
        // These listeners are replaced on every bind. msgId, msgType, messageData and
        // rowEnterpriseId are locals, so each listener acts on its own row.
        final String rowEnterpriseId = enterpriseId;
        holder.passView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    // Accept sends "1" and reject sends "2", the same numbers the extra's status
                    // uses for the passed and rejected labels.
                    buttonListener.onAcceptClicked(msgId, rowEnterpriseId, "1");
                }
            }
        });
        holder.rejectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onRejectClicked(msgId,  rowEnterpriseId, "2");
                }
            }
        });
        // First routes the tap by msgType. Then, for any type that has a plan item id, the first
        // tap is recorded in NewsMessagePreferences and feedback is sent; later taps on the same
        // plan item are skipped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.i(TAG, "holder.itemView click");
                if (msgType == 6){
                    openVoucherPage(msgDesc);
                }else if (msgType == 13){
                    openWebPage(messageData);
                }else if (msgType == 7){
                    openInvitation();
                }else if (msgType == 8){
                    if (buttonListener != null){
                        buttonListener.onItemClicked(msgId);
                    }
                    // Type 8 notifies the host first, then opens CRM (which may open nothing if
                    // data is missing), and always marks the message read locally.
                    openCrmPage();
                    activity.markLocalRead();
                }else if (msgType == 11){
                    openWeekSummary(msgId);
                }
                isInEnterprise = NewsMessagePreferences.getInstance().isClicked(planItemId);
                if (!TextUtils.isEmpty(planItemId) && !isInEnterprise) {
                    // The clicked flag is stored before the remote call, so a failed call is not
                    // retried on the next tap.
                    NewsMessagePreferences.getInstance().setClicked(planItemId, true);
                    sendMessageFeedback(planItemId);
                }
            }
        });

        // Type 14 card: title from msgTitle, and a description with an optional teacher line plus
        // the start time when the extra parsed.
        if (msgType == 14) {
            holder.newsTitleView.setText(messageData.getMsgTitle());
            StringBuilder builder = new StringBuilder();
            if (extraEntity != null) {
                String teacherList = extraEntity.getTeacherList();
                if (!TextUtils.isEmpty(teacherList)) {
                    builder.append(context.getString(R.string.str_news_teacher));
                    builder.append(": ");
                    builder.append(teacherList);
                    builder.append("\n");
                }
                // The start date is a long; DateFormat.format(Object) accepts a Number as epoch
                // milliseconds.
                long startTime = extraEntity.getStartDate();

                builder.append(context.getString(R.string.label_start_time));
                builder.append(": ");
                // This pattern uses the device's default locale, unlike the US-locale formats used
                // for the time label.
                builder.append(new SimpleDateFormat(context.getString(R.string.str_news_time_format)).format(startTime));

            }
            holder.newsDescView.setText(builder.toString());
            // Lambdas replace the previous row's listeners on every bind, the same as the
            // anonymous listeners above.
            holder.gotoDetailView.setOnClickListener(view -> {
                if (scheduleListener != null) {
                    scheduleListener.onDetailClicked();
                }
            });

            holder.joinScheduleButton.setOnClickListener(view -> {
                if (scheduleListener != null) {
                    // Reparses this row's own extra on each tap instead of reading the shared
                    // field, which later binds overwrite; the entity passed on is null if the
                    // extra is empty or cannot be parsed.
                    MessageExtraEntity extraEntity = null;
                    if (!TextUtils.isEmpty(extra)) {
                        try {
                            extraEntity = gson.fromJson(extra, MessageExtraEntity.

                                    class);
                        } catch (Exception e) {
                            L.i(TAG, "extra : " + extra + ", error : " + e.getMessage());
                        }
                    }
                    // The position is the one captured at bind time, which may differ from the
                    // row's current position if the list changes without rebinding.
                    scheduleListener.onScheduleClicked(position, messageData, extraEntity);
                }
            });

            // The no-lessons check below must stay after this one: it hides both the button and
            // the tip even for a scheduled entity with an empty lesson list.
            if (extraEntity != null && extraEntity.isScheduled()) {
                holder.joinScheduleButton.setVisibility(View.GONE);
                holder.scheduledTipView.setVisibility(View.VISIBLE);
            } else {
                holder.joinScheduleButton.setVisibility(View.VISIBLE);
                holder.scheduledTipView.setVisibility(View.GONE);
            }
            if (extraEntity == null || extraEntity.getLessonList() == null || extraEntity.getLessonList().isEmpty()) {
                holder.joinScheduleButton.setVisibility(View.GONE);
                holder.scheduledTipView.setVisibility(View.GONE);
            }

        }
    }


    /**
     * The URL and title come straight from the message; WebPageActivity reads them under these two
     * keys.
     */
    private void openWebPage(MessageData messageData) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("webpageactivity.key.url", messageData.getWebUrl());
        intent.putExtra("webpageactivity.key.title", messageData.getMsgTitle());
        context.startActivity(intent);
    }

    /**
     * Passes the message id so the summary screen can load this report.
     */
    private void openWeekSummary(String msgId){
        // 启动周报详情
        Intent intent = new Intent(context, WeekSummaryActivity.class);
        intent.putExtra("flag_intent_msgId", msgId);
        context.startActivity(intent);
    }

    /**
     * Sends the current user id, the plan item id and the constant 1 over the binder. A
     * RemoteException is printed and dropped, and nothing is sent while no service is set.
     */
    private void sendMessageFeedback(String planItemId) {
        if (remoteService!= null){
            try {
                remoteService.messageFeedBack(UrlManager.getUserId(), planItemId, 1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开CRM页面
     */
    private void openCrmPage() {
        // Opens nothing unless the distributor entrance, login profile and URL config all exist;
        // the entrance object is only checked for null. Resulting form:
        // appCrmUrl?userId=42&securityKey=k&distributorId=7&isAdmin=false.
        UIConfigModel.EntranceListBean.EntranceBean entranceModel =
                UiConfigPreferences.getInstance().getDistributorEntrance(UrlManager.getUserId());
        UrlBean urlBean = UserConfigPreferences.getInstance().getUrlBean();
        String enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
        boolean isAdmin = UserConfigPreferences.getInstance().isSuperAdmin(UrlManager.getUserId());
        boolean isPresentAdmin = UserConfigPreferences.getInstance().isPresentAdmin(UrlManager.getUserId());
        String url = "";
        if (entranceModel != null && loginResponse != null && loginResponse.getUserProfile() != null && urlBean != null) {
            // isAdmin=true is sent when the user is a super admin or a present admin, and false
            // otherwise.
            if (isAdmin || isPresentAdmin){
                url = urlBean.getAppCrmUrl() + "?userId=" + loginResponse.getUserProfile().getId() + "&securityKey=" +
                        loginResponse.getSecurityKey() + "&distributorId=" + enterpriseId + "&isAdmin=" + true;
            }else {
                url = urlBean.getAppCrmUrl() + "?userId=" + loginResponse.getUserProfile().getId() + "&securityKey=" +
                        loginResponse.getSecurityKey() + "&distributorId=" + enterpriseId + "&isAdmin=" + false;
            }

            Intent intent = new Intent(context, WebPageActivity.class);
            intent.putExtra("webpageactivity.key.url", url);
            context.startActivity(intent);
        }
    }

    private void openInvitation() {
        Intent intent = new Intent(context, InvitationActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开代金券页面
     * @param msgDesc 消息体
     */
    private void openVoucherPage(String msgDesc) {
        boolean inEnterprise = EnterprisePreferences.getInstance().isUserInEnterprise(UrlManager.getUserId());
        String enterpriseId = EnterprisePreferences.getInstance().getEnterpriseId(UrlManager.getUserId());
        UIConfigModel.EntranceListBean.EntranceBean entranceModel =
                UiConfigPreferences.getInstance().getVoucherEntrance(UrlManager.getUserId());
        boolean isGiftPermission = false;
        if (entranceModel != null) {
            isGiftPermission = entranceModel.getVoucherGiftPermission();
        }
        UrlBean urlBean = UserConfigPreferences.getInstance().getUrlBean();
        L.i(TAG,"isUserInEnterprise :"+inEnterprise+"enterpriseId :"+enterpriseId+
                "isGiftPermission ："+isGiftPermission+"EntranceModel:"+entranceModel+",urlBean: "+urlBean);
        String expireTime = null;
        String voucherSpceId = null;
        int msgVoucherType = 0;
        String[] stringVoucherInfo = msgDesc.split("-");
        if (stringVoucherInfo != null && stringVoucherInfo.length >= 7){
            msgVoucherType = Integer.parseInt(stringVoucherInfo[2]);
            expireTime = stringVoucherInfo[4];
            voucherSpceId = stringVoucherInfo[5];
        }
        // not inEnterprise openDialog
        if (!inEnterprise || TextUtils.isEmpty(enterpriseId)){ // 无企业之前用该方案
            // not inEnterprise openDialog
            if (priceDialog !=null){
                // Dropping the old reference makes showPriceDialog build a new dialog for this
                // message's content.
                priceDialog = null;
            }
            long nowTime = System.currentTimeMillis();

            // Too few fields leaves expireTime null, so the dialog is shown with the fallback
            // content.
            if (expireTime == null) {
                showPriceDialog(context, msgDesc);

            } else if (nowTime > Long.parseLong(expireTime)){
                if (entranceModel != null && loginResponse != null && loginResponse.getUserProfile() != null && urlBean != null) {
                    String url = urlBean.getAppVoucherUrl() + "?securityKey=" + loginResponse.getSecurityKey() + "&userId=" + loginResponse.getUserProfile().getId() + "&userName=" + Uri.encode(loginResponse.getUserProfile().getDisplayName())
                            + "&walletLevel=0&present=" + isGiftPermission ;
                    Intent intent = new Intent(context, WebPageActivity.class);
                    intent.putExtra("webpageactivity.key.url", url);
                    context.startActivity(intent);
                }
            } else {
                showPriceDialog(context, msgDesc);
            }
        }else {//inEnterprise
            // Users in an enterprise always go to the voucher page; voucher type 199 also appends
            // the voucherId, and the isVourcherUrl extra is set only on this path.
            if (entranceModel != null && loginResponse != null && loginResponse.getUserProfile() != null && urlBean != null) {
                String url = "";
                if (msgVoucherType == 199){
                    url = urlBean.getAppVoucherUrl() + "?securityKey=" + loginResponse.getSecurityKey() + "&userId=" + loginResponse.getUserProfile().getId() + "&userName=" + Uri.encode(loginResponse.getUserProfile().getDisplayName())
                            + "&walletLevel=0&present=" + isGiftPermission + "&voucherId="+voucherSpceId;
                }else {
                    url = urlBean.getAppVoucherUrl() + "?securityKey=" + loginResponse.getSecurityKey() + "&userId=" + loginResponse.getUserProfile().getId() + "&userName=" + Uri.encode(loginResponse.getUserProfile().getDisplayName())
                            + "&walletLevel=0&present=" + isGiftPermission ;
                }

                Intent intent = new Intent(context, WebPageActivity.class);
                intent.putExtra("webpageactivity.key.url", url);
                intent.putExtra("isVourcherUrl",true);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 显示代金券弹窗
     * @param context 上下文
     * @param message 消息体
     */
    private void showPriceDialog(Context context, String message) {
        String[] priceInfo = message.split("-");
        int contentType;
        String content;
        String moneyUrl;
        if (priceInfo != null && priceInfo.length >= 7) {
            contentType = Integer.parseInt(priceInfo[1]);
            Integer.parseInt(priceInfo[2]);
            content = priceInfo[3];
            moneyUrl = priceInfo[6];
        } else {
            moneyUrl = null;
            content = null;
            contentType = 1;
        }
        if (priceDialog == null) {
            priceDialog = new PriceTicketsDialog.Builder().build();
            PriceTicketsDialog.Builder builder = priceDialog.getBuilder();
            builder.setTitle(context.getString(R.string.string_use_for_company));
            builder.setButtonText(context.getString(R.string.string_now_create_company));
            builder.setMoneyUrl(moneyUrl);
            builder.setIsShowList(false);
            if (contentType == 1) {
                builder.setContent(content);
            } else if (contentType == 2) {
                builder.setContent(this.context.getString(R.string.string_describe_course));
            }
            priceDialog.setCancelable(false);
            priceDialog.setOnDialogCallback(new PriceTicketsDialog.OnDialogCallback() {
                @Override
                public void onButtonClicked(Button button) {
                    // Both buttons dismiss the dialog only while it is visible; the main button
                    // then opens the enterprise creation page.
                    if (priceDialog != null && priceDialog.isVisible()) {
                        priceDialog.dismissAllowingStateLoss();
                    }
                    ContactManager.getInstance().openEnterprisePage(context);
                }

                @Override
                public void onCloseClicked(ImageView imageView) {
                    if (priceDialog != null && priceDialog.isVisible()) {
                        priceDialog.dismissAllowingStateLoss();
                    }
                }
            });
        }

        // Adds the dialog only if it is neither visible nor already added, so repeated taps do not
        // stack copies. commitAllowingStateLoss avoids an IllegalStateException after the activity
        // has saved its state.
        if (!priceDialog.isVisible() && !priceDialog.isAdded()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(priceDialog, "priceTicketDialog");
            transaction.commitAllowingStateLoss();
            priceDialog.setCancelable(false);
        }
    }

    @Override
    public int getItemCount() {
        // Throws a NullPointerException if setMessageData has not supplied a list yet.
        return messageDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Replacing the listener affects already bound rows too, because their click handlers read
     * this field when tapped.
     */
    public void setAcceptRejectListener(AcceptRejectListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * Like the accept/reject listener, this field is read when the button is tapped, not when the
     * row is bound.
     */
    public void setScheduleListener(ScheduleListener listener) {
        this.scheduleListener = listener;
    }
    /**
     * 接受拒绝的按钮内容
     */
    public interface AcceptRejectListener{

        void onItemClicked(String msgId);

        void onAcceptClicked(String msgId,String enterpriseId,String status);

        void onRejectClicked(String msgId,String enterpriseId,String status);
    }


    /**
     * onScheduleClicked gets the row position from bind time, the message, and an entity parsed
     * again from its extra, which can be null; onDetailClicked carries no row data.
     */
    public interface ScheduleListener{
        void onScheduleClicked(int position, MessageData message, MessageExtraEntity entity);

        /**
         * 查看详情
         */
        void onDetailClicked();
    }

    /**
     * Looks up every view of every section once, since all message kinds share one layout;
     * bindHolder then only toggles and fills these references.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
         private Context context;
        private TextView timeView, userNameView;
        //企业普通消息通知布局
        private RoundedImageView avatarView;
        private ExpandableTextView describeView;
        private RelativeLayout createEnterpriseLayout, joinEnterpriseLayout, messageLayout, rankLayout;
         //企业创建布局；
        private TextView successEnterpriseView, introduceView;
        //加入企业申请
        private ConstraintLayout requestEnterpriseLayout;
        private TextView hasPassView, passView, rejectView, hasRejectView;
        private TextView enterpriseSourceView, userPhoneView, remarksView;
        //参训消息
        private TextView lookDetailView, messageFlagView;
        /**
         * Unread dot, shown for readStatus 0 and hidden for 1.
         */
        private View redPointView;
        //动态条
        private TextView reportTitleView,reportSummaryView,reportRankView,reportExtremeView,reportOttoView;
        private ImageView goImageView;
        private RoundedImageView userAvatarView;

        private ConstraintLayout  statusLayout;

        private ConstraintLayout enterpriseTrainLayout;

        private TextView newsTitleView;

        private TextView newsDescView;

        private TextView gotoDetailView;

        private Button joinScheduleButton;

        private TextView scheduledTipView;


        /**
         * The casts assume each id resolves to the declared widget type in
         * message_news_layout_item_two; a missing id leaves that field null.
         */
        public MessageViewHolder(View itemView,Context context) {
            super(itemView);
            this.context = context;
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            avatarView = (RoundedImageView) itemView.findViewById(R.id.user_profile_picture);
            userNameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            describeView = (ExpandableTextView) itemView.findViewById(R.id.tv_describe);
            messageLayout = (RelativeLayout) itemView.findViewById(R.id.rela_message);
            createEnterpriseLayout = (RelativeLayout) itemView.findViewById(R.id.rela_enterprise_create);
            successEnterpriseView = (TextView) itemView.findViewById(R.id.tv_success_enterprise);
            introduceView = (TextView) itemView.findViewById(R.id.tv_introduce);
            joinEnterpriseLayout = (RelativeLayout) itemView.findViewById(R.id.rela_enterprise_join);
            requestEnterpriseLayout = (ConstraintLayout) itemView.findViewById(R.id.linear_request_enterprise);
            hasPassView = (TextView) itemView.findViewById(R.id.tv_has_pass);
            passView = (TextView) itemView.findViewById(R.id.tv_pass);
            rejectView = (TextView) itemView.findViewById(R.id.tv_reject);
            hasRejectView = (TextView) itemView.findViewById(R.id.tv_has_reject);
            lookDetailView = (TextView) itemView.findViewById(R.id.tv_look_detail);
            messageFlagView = (TextView) itemView.findViewById(R.id.tv_message_flag);
            redPointView = itemView.findViewById(R.id.red_point_tip);
            remarksView = (TextView) itemView.findViewById(R.id.tv_remarks);
            enterpriseSourceView = (TextView) itemView.findViewById(R.id.tv_enterprise_source);
            userPhoneView = (TextView) itemView.findViewById(R.id.tv_user_phone);
            rankLayout = (RelativeLayout) itemView.findViewById(R.id.rela_rank);
            reportTitleView =(TextView) itemView.findViewById(R.id.tv_report_title);
            goImageView =(ImageView) itemView.findViewById(R.id.image_go);
            userAvatarView =(RoundedImageView) itemView.findViewById(R.id.iv_user_avatar);
            reportSummaryView =(TextView) itemView.findViewById(R.id.tv_report_summary);
            reportRankView =(TextView) itemView.findViewById(R.id.tv_report_rank);
            reportExtremeView =(TextView) itemView.findViewById(R.id.tv_report_extreme);
            reportOttoView =(TextView) itemView.findViewById(R.id.tv_report_otto);
            statusLayout =(ConstraintLayout) itemView.findViewById(R.id.csl_status);
            enterpriseTrainLayout = itemView.findViewById(R.id.csl_enterprise_train);
            newsTitleView = itemView.findViewById(R.id.tv_news_title);
            newsDescView = itemView.findViewById(R.id.tv_news_desc);
            gotoDetailView = itemView.findViewById(R.id.tv_goto_detail);
            joinScheduleButton = itemView.findViewById(R.id.btn_join_schedule);
            scheduledTipView = itemView.findViewById(R.id.tv_scheduled_tip);
        }
    }


}
