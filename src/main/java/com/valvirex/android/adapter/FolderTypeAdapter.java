/*
 * Shows the folder categories as RecyclerView rows with icon, name and item count, and marks some
 * with a localized "new content" badge. The constructor reads five per-user flags once from
 * FolderStatePreferences; bindViewHolder compares each folder's type string against them and calls
 * showNewTip on a match, otherwise hiding the badge. The flags are a snapshot, so preference
 * changes made later appear only in a newly created adapter. Taps are forwarded to an optional
 * listener.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.bean.FolderTypeInfo;
import com.valvirex.android.preferences.FolderStatePreferences;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FolderTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = "FolderTypeAdapter";

    private Context context;
    private List<FolderTypeInfo> folders = new ArrayList<>();
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private OnFolderClickListener folderClickListener;
    /**
     * Each flag enables the badge for one folder type string: guide, me, share, extension or
     * jalrovik.
     */
    private boolean guideEnabled;
    private boolean meEnabled;
    private boolean shareEnabled;
    private boolean extensionEnabled;
    private boolean jalrovikEnabled;
    public FolderTypeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // All five flags are keyed by the current user id and are not refreshed after
        // construction.
        guideEnabled = FolderStatePreferences.getInstance().isManualChanged(UrlManager.getUserId());
        meEnabled = FolderStatePreferences.getInstance().isMyFolderChanged(UrlManager.getUserId());
        shareEnabled = FolderStatePreferences.getInstance().isShareFolderChanged(UrlManager.getUserId());
        extensionEnabled = FolderStatePreferences.getInstance().isDistributorChanged(UrlManager.getUserId());
        jalrovikEnabled = FolderStatePreferences.getInstance().isJalrovikFolderChanged(UrlManager.getUserId());
    }

    /**
     * Replaces the list by reference without notifying; the caller must refresh the RecyclerView
     * itself.
     */
    public void setFolders(List<FolderTypeInfo> folders) {
        this.folders = folders;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_record_folder_item, parent, false);
        return new FolderViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FolderViewHolder) {
            bindViewHolder((FolderViewHolder) holder, position);
        }
    }

    private void bindViewHolder(FolderViewHolder holder, final int position) {
        final FolderTypeInfo folder = folders.get(position);
        holder.icon.setImageResource(folder.getFolderIcon());
        holder.name.setText(folder.getFolderName());
        // The count is joined directly to the localized suffix, so 5 becomes "5" followed by the
        // suffix text with nothing between.
        holder.count.setText(folder.getFolderCount() + context.getString(R.string.string_folder_count_tip));

        // A folder type matches at most one of these strings, so at most one branch applies;
        // unknown types and disabled flags hide the badge.
        if (guideEnabled && "guide".equals(folder.getFolderType())) {
            showNewTip(holder);
        } else if (extensionEnabled && "extension".equals(folder.getFolderType())) {
            showNewTip(holder);
        } else if (shareEnabled && "share".equals(folder.getFolderType())) {
            showNewTip(holder);
        } else if (meEnabled && "me".equals(folder.getFolderType())) {
            showNewTip(holder);
        } else if (jalrovikEnabled && "jalrovik".equals(folder.getFolderType())) {
            showNewTip(holder);
        } else {
            // Hiding the badge here also clears any badge left on a reused view.
            holder.tip.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time; with no listener set, taps are ignored.
                if (folderClickListener != null) {
                    folderClickListener.onFolderClick(position, folder);
                }
            }
        });
    }

    private void showNewTip(FolderViewHolder holder){
        String language = Locale.getDefault().getLanguage();
        // Only the language code "en" gets the English badge art; every other language, including
        // an empty one, gets the Chinese art.
        if (!StringUtils.isEmpty(language) && language.equals("en")) {
            holder.tip.setBackground(context.getDrawable(R.drawable.image_tab_tip_en));
        } else {
            holder.tip.setBackground(context.getDrawable(R.drawable.image_tab_tip_zh));
        }
        holder.tip.setText(context.getString(R.string.string_new_content));
        holder.tip.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public void setFolderClickListener(OnFolderClickListener folderClickListener) {
        this.folderClickListener = folderClickListener;
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView count;
        private TextView tip;
        private Context context;

        public FolderViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            icon = itemView.findViewById(R.id.iv_folder_icon);
            name = itemView.findViewById(R.id.tv_folder_name);
            count = itemView.findViewById(R.id.tv_folder_file_count);
            tip = itemView.findViewById(R.id.tv_file_tip);
        }
    }

    public interface OnFolderClickListener {
        void onFolderClick(int position, FolderTypeInfo folder);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
