package com.cyledex.itube.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android2014.AppTestSupport;
import com.android2014.component.HostActivity;
import com.android2014.tubeclientpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneDetailTest extends AppTestSupport {

    @Test
    public void showsTheVideosDetailsAndChannel() throws Exception {
        HostActivity activity = startApp("v01").get();
        View root = activity.findViewById(R.id.container);
        assertEquals("Video 01", ((TextView) root.findViewById(R.id.video_name)).getText().toString());
        assertEquals("1,007 views", ((TextView) root.findViewById(R.id.view_count)).getText().toString());
        TextView subscribers = root.findViewById(R.id.subscription_count);
        waitFor("the channel", () -> subscribers.getText().toString().equals("1,234,567 subscribers"));
    }
}
