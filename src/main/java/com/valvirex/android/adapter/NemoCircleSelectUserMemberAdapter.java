/*
 * Presents circle members for selection in a list, each row with a user picture or a device icon,
 * a name and a select button. Rows are recycled through a SelectUserViewHolder kept in the view
 * tag, and getView picks the visible picture by the model's type. Only USER rows load a picture
 * here. The adapter stores no selection; the button only forwards the row's model to the
 * OnUserMemberCallback passed in at construction.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.NemoCircleCollModel;

import java.util.List;

public class NemoCircleSelectUserMemberAdapter extends BaseAdapter {
	// default picture
	final int nemoIconRes = R.drawable.ic_nemo_circle_nemo;
	final int userIconRes = R.drawable.ic_contact_detail_user_capture;

	final int checkRes = R.drawable.icon_nemo_circle_select_mem_check;
	final int uncheckRes = R.drawable.icon_nemo_circle_select_mem_uncheck;
	/**
	 * current context
	 */
	private Context context;
	/**
	 * image loader
	 */
	public ImageLoader imageLoader;

	/**
	 * circes list
	 */
	private List<NemoCircleCollModel> members = null;

	private OnUserMemberCallback callback;

	public NemoCircleSelectUserMemberAdapter(Context context,
                                             List<NemoCircleCollModel> members, OnUserMemberCallback callback) {
		this.context = context;
		this.members = members;
		this.callback = callback;

		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Replaces the list and calls notifyDataSetChanged; getCount calls size() on it, so it must
	 * not be null.
	 */
	public void setMembers(List<NemoCircleCollModel> members) {
		this.members = members;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SelectUserViewHolder holder;

		final NemoCircleCollModel model = members.get(position);

		// Only a new row inflates the layout and looks up its views; a recycled row takes its
		// holder from the tag.
		if (convertView == null) {
			holder = new SelectUserViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nemo_circle_select_user_member_adapter, null);
			holder.pictureView = (ImageView) convertView
					.findViewById(R.id.select_picture);
			holder.devicePictureView = (ImageView) convertView
					.findViewById(R.id.select_picture_nemo);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.select_title);
			holder.radioButton = (Button) convertView
					.findViewById(R.id.select_radio);

			convertView.setTag(holder);
		} else {
			holder = (SelectUserViewHolder) convertView.getTag();
		}

		NemoCircleCollModel.Type type = model.getType();
		// A USER row needs a user profile and loads its picture with the contact drawable as
		// fallback. A NEMO row needs a user device, but only its visibility and name are set; no
		// avatar is loaded for it here.
		if (type == NemoCircleCollModel.Type.USER) {
			holder.devicePictureView.setVisibility(View.GONE);
			holder.pictureView.setVisibility(View.VISIBLE);

			imageLoader.loadImage(model.getUserProfile()
							.getProfilePicture(), holder.pictureView,
					userIconRes);
			holder.titleView.setText(model.getUserProfile().getDisplayName());
		} else if (type == NemoCircleCollModel.Type.NEMO) {
			holder.devicePictureView.setVisibility(View.VISIBLE);
			holder.pictureView.setVisibility(View.GONE);
			holder.titleView.setText(model.getUserDevice().getDisplayName());
		}

		// The listener is set again on every bind so a tap reports the model currently shown in
		// this row.
		holder.radioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onCallback(model);
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's picture views, title and button so they are found only once.
	 */
	private final static class SelectUserViewHolder {
		ImageView pictureView;
		ImageView devicePictureView;

		TextView titleView;
		Button radioButton;
	}

	/**
	 * select user callback
	 * 
	 * 
	 */
	public interface OnUserMemberCallback {
		/**
		 * select user member
		 * 
		 * @param model
		 */
		void onCallback(NemoCircleCollModel model);
	}
}
