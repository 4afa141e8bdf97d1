/*
 * Fills a grid with circle members and action tiles from a list of NemoCircleCollModel. getView
 * reuses cells through a GridViewHolder stored as the view tag, then picks a layout by the model's
 * type. A USER cell shows a profile picture, a NEMO cell a device avatar, and an ACTION cell an
 * add or delete tile. Manager entries get the main colour for their name and are never shown the
 * remove or privacy badges. Taps on the picture, the action tile or the remove badge are forwarded
 * to the OnCircleActionListener when one is set.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.NemoCircleCollModel;

import java.util.List;

public class NemoCircleGridAdapter extends BaseAdapter {
	// default picture
	final int defaultIconRes = R.drawable.ic_launcher;
	final int addIconRes = R.drawable.ic_nemo_circle_action_add;
	final int deleteIconRes = R.drawable.ic_nemo_circle_action_delete;
	final int addTextRes = R.string.nemo_circle_action_add;
	final int deleteTextRes = R.string.nemo_circle_action_delete;
	/**
	 * current context
	 */
	private Context context;
	/**
	 * images loader
	 */
	private ImageLoader imageLoader;
	/**
	 * A second field also filled from ImageLoader.getInstance(); getView uses it for device
	 * avatars, calling the loadImage overload that takes the context and two fallback drawables.
	 */
	private ImageLoader imageHelper;

	/**
	 * Both colours are resolved once in the constructor and reused for every cell's name text.
	 */
	private int mainColor;
	private int black70Color;

	/**
	 * Kept by reference; getCount calls size() on it, so it must be non-null once the grid asks
	 * for items.
	 */
	private List<NemoCircleCollModel> circleMembers = null;

	/**
	 * option listener
	 */
	private OnCircleActionListener listener;

	public NemoCircleGridAdapter(Context context, List<NemoCircleCollModel> circleMembers) {
		this.context = context;
		this.circleMembers = circleMembers;

		imageLoader = ImageLoader.getInstance();
		imageHelper = ImageLoader.getInstance();

		mainColor = context.getResources().getColor(R.color.nemo_main_color);

		black70Color = context.getResources().getColor(R.color.nemo_black_70);
	}

	public void setListener(OnCircleActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the list and calls notifyDataSetChanged so the grid rebinds every visible cell.
	 */
	public void setMembers(List<NemoCircleCollModel> circleMembers) {
		this.circleMembers = circleMembers;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return circleMembers.size();
	}

	@Override
	public Object getItem(int position) {
		return circleMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot rather than the member when
		// setMembers changes the order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		final NemoCircleCollModel model = circleMembers.get(position);

		// A new cell inflates the layout and caches every child view in a GridViewHolder tag. A
		// recycled cell only reads the tag back, so each bind below must set all visibility
		// itself.
		if (convertView == null) {
			holder = new GridViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nemo_circle_grid_adapter, null);
			holder.itemLayout = convertView.findViewById(R.id.item_layout);
			holder.actionLayout = convertView.findViewById(R.id.action_layout);
			holder.pictureView = (ImageView) convertView
					.findViewById(R.id.picture);
			holder.devicePictureView = (ImageView) convertView
					.findViewById(R.id.picture_device);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);

			holder.actionPictureView = (ImageView) convertView
					.findViewById(R.id.action_picture);
			holder.actionNameView = (TextView) convertView
					.findViewById(R.id.action_name);

			holder.actionRemoveView = (ImageView) convertView
					.findViewById(R.id.action_remove);
			holder.actionPrivacyView = (ImageView) convertView
					.findViewById(R.id.action_privacy);

			holder.actionDevicePrivacyView = (ImageView) convertView
					.findViewById(R.id.action_device_privacy);

			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}

		NemoCircleCollModel.Type type = model.getType();

		// The colour is set on every bind, in both branches, because a recycled cell keeps its
		// previous text colour.
		if(model.isManager()) {
			holder.nameView.setTextColor(mainColor);
		} else {
			holder.nameView.setTextColor(black70Color);
		}

		// normal display
		if (type == NemoCircleCollModel.Type.USER) {
			// USER and NEMO cells both show the item layout and hide the action layout; they
			// differ only in which of the two picture views is visible.
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.actionLayout.setVisibility(View.GONE);

			holder.pictureView.setVisibility(View.VISIBLE);
			holder.devicePictureView.setVisibility(View.GONE);

			// getUserProfile() is dereferenced directly, so USER models must carry a profile; the
			// contact drawable is the fallback picture.
			imageLoader.loadImage(model.getUserProfile()
							.getProfilePicture(), holder.pictureView,
					R.drawable.ic_contact_detail_user_capture);
			holder.nameView.setText(model.getUserProfile().getDisplayName());
		} else if (type == NemoCircleCollModel.Type.NEMO) {
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.actionLayout.setVisibility(View.GONE);

			holder.pictureView.setVisibility(View.GONE);
			holder.devicePictureView.setVisibility(View.VISIBLE);

			// NEMO models must carry a user device; the same nemo drawable is passed for both
			// fallback arguments.
			imageHelper.loadImage(context, model.getUserDevice().getAvatar(),
					holder.devicePictureView, R.drawable.ic_nemo_circle_nemo, R.drawable.ic_nemo_circle_nemo);
			holder.nameView.setText(model.getUserDevice().getDisplayName());
		} else if (type == NemoCircleCollModel.Type.ACTION) {
			holder.itemLayout.setVisibility(View.GONE);
			holder.actionLayout.setVisibility(View.VISIBLE);

			// The action tile takes fixed icon and text resources chosen by whether the action
			// type is ADD or DELETE.
			if (model.getActionType() == NemoCircleCollModel.ActionType.ADD) {
				holder.actionPictureView.setImageResource(addIconRes);
				holder.actionNameView.setText(addTextRes);
			} else if (model.getActionType() == NemoCircleCollModel.ActionType.DELETE) {
				holder.actionPictureView.setImageResource(deleteIconRes);
				holder.actionNameView.setText(deleteTextRes);
			}
		}

		// The click listener goes on whichever picture view the type made visible. Member cells
		// report onItemClick and action tiles report onActionClick.
		if (type == NemoCircleCollModel.Type.USER) {
			holder.pictureView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onItemClick(model);
					}
				}
			});
		} else if (type == NemoCircleCollModel.Type.NEMO) {
			holder.devicePictureView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onItemClick(model);
					}
				}
			});
		} else if (type == NemoCircleCollModel.Type.ACTION) {
			holder.actionPictureView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onActionClick(model);
					}
				}
			});
		}

		// In remove mode, a non-manager entry shows the remove badge and its tap goes to
		// onRemoveClick; in every other case the badge is hidden.
		if (model.isActionRemoveMode() && !model.isManager()) {
			holder.actionRemoveView.setVisibility(View.VISIBLE);

			holder.actionRemoveView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onRemoveClick(model);
					}
				}
			});
		} else {
			holder.actionRemoveView.setVisibility(View.GONE);
		}

		// In privacy mode, a non-manager NEMO shows the device privacy badge and any other type
		// shows the user one. INVISIBLE rather than GONE keeps each badge's space in the layout,
		// so the cell size stays the same whether or not a badge shows.
		if (model.isActionPrivacyMode() && !model.isManager()) {
			if (type == NemoCircleCollModel.Type.NEMO) {
				holder.actionDevicePrivacyView.setVisibility(View.VISIBLE);
				holder.actionPrivacyView.setVisibility(View.INVISIBLE);
			} else {
				holder.actionPrivacyView.setVisibility(View.VISIBLE);

				holder.actionDevicePrivacyView.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.actionDevicePrivacyView.setVisibility(View.INVISIBLE);
			holder.actionPrivacyView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches one cell's child views so findViewById runs only when a cell is first inflated.
	 */
	private final static class GridViewHolder {
		/**
		 * item layout
		 */
		View itemLayout;
		ImageView pictureView;
		ImageView devicePictureView;
		TextView nameView;

		/**
		 * action laylout
		 */
		View actionLayout;
		ImageView actionPictureView;
		TextView actionNameView;

		ImageView actionRemoveView;
		ImageView actionPrivacyView;

		ImageView actionDevicePrivacyView;
	}

	/**
	 * Reports taps on a member's picture, on an action tile, and on a member's remove badge.
	 */
	public interface OnCircleActionListener {
		void onItemClick(NemoCircleCollModel model);

		void onActionClick(NemoCircleCollModel model);

		void onRemoveClick(NemoCircleCollModel model);
	}
}
