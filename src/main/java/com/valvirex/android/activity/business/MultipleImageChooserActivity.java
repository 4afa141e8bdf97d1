package com.valvirex.android.activity.business;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvirex.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery chooser for the device photo folder: the user ticks several pictures and confirms. The
 * result holds the ticked pictures' MediaStore ids as an int array under
 * "MultipleImageChooserActivity.DATA"; leaving with back returns RESULT_CANCELED.
 */
public class MultipleImageChooserActivity extends Activity {

    private final List<Long> imageIds = new ArrayList<>();
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_image_chooser);
        ImageView imageBackClose = (ImageView) findViewById(R.id.image_back_close);
        TextView tvCenterTitle = (TextView) findViewById(R.id.tv_centet_title);
        tvCenterTitle.setText(getString(R.string.hub_choose_pictures_title));
        imageBackClose.setOnClickListener((view) -> finish());
        // Newest pictures first.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                imageIds.add(cursor.getLong(0));
            }
        }

        final int cell = getResources().getDisplayMetrics().widthPixels / 3;
        // three columns, several pictures ticked: set by the layout
        grid = (GridView) findViewById(R.id.image_chooser_grid);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return imageIds.size();
            }

            @Override
            public Object getItem(int position) {
                return imageIds.get(position);
            }

            @Override
            public long getItemId(int position) {
                return imageIds.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(MultipleImageChooserActivity.this);
                image.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A ticked picture is shown dimmed.
                image.setAlpha(grid.isItemChecked(position) ? 0.4f : 1f);
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageIds.get(position));
                Glide.with(MultipleImageChooserActivity.this).load(uri).into(image);
                return image;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> adapter.notifyDataSetChanged());

        Button done = (Button) findViewById(R.id.image_chooser_done);
        done.setOnClickListener(v -> {
            SparseBooleanArray checked = grid.getCheckedItemPositions();
            List<Integer> chosen = new ArrayList<>();
            for (int i = 0; i < imageIds.size(); i++) {
                if (checked.get(i)) {
                    chosen.add(imageIds.get(i).intValue());
                }
            }
            int[] ids = new int[chosen.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = chosen.get(i);
            }
            setResult(RESULT_OK, new Intent().putExtra("MultipleImageChooserActivity.DATA", ids));
            finish();
        });
    }
}
