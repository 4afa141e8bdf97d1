package com.valvirex.android.adapter;

import android.content.Context;
import android.utils.imagecache.ImageLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.UserProfile;

import java.util.List;

/**
 * Friend invitations after the first login: one row per inviting user, checked while the profile's
 * state is 4 (selected) and unchecked otherwise.
 */
public class InviteProfileAdapter extends BaseAdapter {
	private Context context;
	private List<UserProfile> profiles;

	public InviteProfileAdapter(Context context, List<UserProfile> profiles) {
		this.context = context;
		this.profiles = profiles;
	}

	public void setProfiles(List<UserProfile> profiles) {
		this.profiles = profiles;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return profiles == null ? 0 : profiles.size();
	}

	@Override
	public Object getItem(int position) {
		return profiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.invite_profile_item, parent, false);
		}
		UserProfile profile = profiles.get(position);
		ImageLoader.getInstance().loadImage(profile.getProfilePicture(),
				(ImageView) convertView.findViewById(R.id.invite_picture), R.drawable.ic_contact_detail_user_capture);
		((TextView) convertView.findViewById(R.id.invite_name)).setText(profile.getDisplayName());
		((TextView) convertView.findViewById(R.id.invite_phone)).setText(profile.getCellPhone());
		((CheckBox) convertView.findViewById(R.id.invite_check)).setChecked(profile.getState() == 4);
		return convertView;
	}
}
