package com.valvirex.android;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void inflatesTheSplashLayoutThroughGeneratedR() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_splash, null);
        assertTrue(root.findViewById(R.id.iv_enterprise_icon) instanceof ImageView);
    }
}
