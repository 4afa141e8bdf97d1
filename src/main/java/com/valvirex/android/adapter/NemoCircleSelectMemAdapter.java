/*
 * Lists circle members for selection, each row showing a user picture or a device avatar, a name
 * and a select button. Rows reuse a SelectMemViewHolder stored as the view tag, and getView
 * chooses the visible picture by the model's type. The adapter keeps no selection state. Tapping
 * the button only hands the row's model to the OnSelectCallback given to the constructor.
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

public class NemoCircleSelectMemAdapter extends BaseAdapter {
	// default picture
	final int nemoIconRes = R.drawable.ic_nemo_circle_nemo;
	final int userIconRes = R.drawable.ic_contact_detail_user_capture;

	final int checkRes = R.drawable.icon_nemo_circle_select_mem_check;
	final int uncheckRes = R.drawable.icon_nemo_circle_select_mem_uncheck;
	/**
	 * image loader
	 */
	public ImageLoader imageLoader;

	/**
	 * A second field also filled from ImageLoader.getInstance(), used for device avatars through
	 * the overload that takes the context and two fallback drawables.
	 */
	private ImageLoader imageHelper;
	/**
	 * current context
	 */
	private Context context;
	/**
	 * circes list
	 */
	private List<NemoCircleCollModel> members = null;

	private OnSelectCallback callback;

	public NemoCircleSelectMemAdapter(Context context,
                                      List<NemoCircleCollModel> members, OnSelectCallback callback) {
		this.context = context;
		this.members = members;
		this.callback = callback;

		imageLoader = ImageLoader.getInstance();
		imageHelper = ImageLoader.getInstance();
	}

	/**
	 * Replaces the list and calls notifyDataSetChanged; getCount calls size() on this list, so it
	 * must not be null.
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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SelectMemViewHolder holder;

		final NemoCircleCollModel model = members.get(position);

		// Only a fresh row inflates the layout and looks up its views; a recycled row reads its
		// holder back from the tag.
		if (convertView == null) {
			holder = new SelectMemViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nemo_circle_select_mem_adapter, null);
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
			holder = (SelectMemViewHolder) convertView.getTag();
		}

		NemoCircleCollModel.Type type = model.getType();
		// USER rows need a user profile and NEMO rows a user device. Each branch hides the other
		// picture view because a recycled row may have shown the other type before.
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


		// A new listener is set on every bind so the button reports the model now at this
		// position, not the one the recycled row held before.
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
	 * Caches one row's views so they are looked up only once, when the row is inflated.
	 */
	private final static class SelectMemViewHolder {
		ImageView pictureView;
		ImageView devicePictureView;
		TextView titleView;
		Button radioButton;
	}

	/**
	 * select interface
	 */
	public interface OnSelectCallback {
		/**
		 * select action
		 * 
		 * @param model
		 */
		void onCallback(NemoCircleCollModel model);
	}
}
