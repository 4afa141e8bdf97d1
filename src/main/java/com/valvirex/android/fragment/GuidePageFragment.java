package com.valvirex.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvirex.android.R;

/**
 * One page of the first-launch guide. It is empty until setPageIndex tells it which guide picture
 * to show.
 */
public class GuidePageFragment extends Fragment {

    private static final int[] GUIDE_IMAGES = new int[]{R.drawable.image_guide_one, R.drawable.image_guide_two, R.drawable.image_guide_three};

    private ImageView imageView;
    private int pageIndex = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (pageIndex >= 0) {
            setPageIndex(pageIndex);
        }
        return imageView;
    }

    public void setPageIndex(int index) {
        pageIndex = index;
        if (imageView != null && index >= 0 && index < GUIDE_IMAGES.length) {
            imageView.setImageResource(GUIDE_IMAGES[index]);
        }
    }
}
