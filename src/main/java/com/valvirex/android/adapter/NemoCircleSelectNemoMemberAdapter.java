/*
 * Shows circle members in a selectable list, each row with a user picture or a device avatar, a
 * name and a select button. getView recycles rows through a SelectNemoMemberViewHolder kept in the
 * view tag and switches between the two picture views by the model's type. No selection state is
 * stored here. The button only passes the row's model to the OnNemoMemberCallback supplied at
 * construction.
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

public class NemoCircleSelectNemoMemberAdapter extends BaseAdapter {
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
	 * Also filled from ImageLoader.getInstance(); getView uses it for device avatars, passing the
	 * context and the nemo drawable as both fallbacks.
	 */
	public ImageLoader imageHelper;

	/**
	 * circes list
	 */
	private List<NemoCircleCollModel> members = null;

	private OnNemoMemberCallback callback;

	public NemoCircleSelectNemoMemberAdapter(Context context,
                                             List<NemoCircleCollModel> members, OnNemoMemberCallback callback) {
		this.context = context;
		this.members = members;
		this.callback = callback;

		imageLoader = ImageLoader.getInstance();
		imageHelper = ImageLoader.getInstance();
	}

	/**
	 * Replaces the list and calls notifyDataSetChanged; the list must be non-null because getCount
	 * calls size() on it.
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
		// Each row's id is simply its position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SelectNemoMemberViewHolder holder;

		final NemoCircleCollModel model = members.get(position);

		// A fresh row inflates the layout and caches its four views in the holder tag; a recycled
		// row reuses that holder.
		if (convertView == null) {
			holder = new SelectNemoMemberViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nemo_circle_select_nemo_member_adapter, null);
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
			holder = (SelectNemoMemberViewHolder) convertView.getTag();
		}

		NemoCircleCollModel.Type type = model.getType();
		// USER rows require a user profile and NEMO rows a user device. Both branches set the
		// visibility of both picture views, since a recycled row may last have shown the other
		// type.
		if (type == NemoCircleCollModel.Type.USER) {
			holder.devicePictureView.setVisibility(View.GONE);
			holder.pictureView.setVisibility(View.VISIBLE);

			imageLoader.loadImage(model.getUserProfile()
							.getProfilePicture(), holder.pictureView,
					userIconRes);
			holder.titleView.setText(model.getUserProfile().getDisplayName());
		} else if (type == NemoCircleCollModel.Type.NEMO) {
			imageHelper.loadImage(context, model.getUserDevice().getAvatar(),
					holder.devicePictureView, nemoIconRes, nemoIconRes);
			holder.devicePictureView.setVisibility(View.VISIBLE);
			holder.pictureView.setVisibility(View.GONE);
			holder.titleView.setText(model.getUserDevice().getDisplayName());
		}

		// The listener is replaced on each bind, so a tap always reports the model bound most
		// recently to this row.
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
	 * Caches the picture, title and button views of one row.
	 */
	private final static class SelectNemoMemberViewHolder {
		ImageView pictureView;
		ImageView devicePictureView;
		TextView titleView;
		Button radioButton;
	}

	/**
	 * select nemo callback
	 * 
	 * 
	 */
	public interface OnNemoMemberCallback {
		/**
		 * select nemo member
		 * 
		 * @param model
		 */
		void onCallback(NemoCircleCollModel model);
	}
}
