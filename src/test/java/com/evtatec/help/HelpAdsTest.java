package com.evtatec.help;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.evtatec.Constant;
import com.evtatec.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The banner area of both screens, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpAdsTest {

    @Test
    public void eachScreenGetsItsBannerUnderAVisiblePlaceholder() {
        HelpActivity activity = TestServer.launch();
        String[] unitIds = activity.getResources().getStringArray(R.array.banner_ids);
        assertBanner(activity, R.id.helpFragment, unitIds[0], View.VISIBLE);
        assertBanner(activity, R.id.helpHistoryFragment, unitIds[1], View.VISIBLE);
    }

    @Test
    public void clickableAdsHideThePlaceholder() {
        Constant.isAdsClickable = true;
        HelpActivity activity = TestServer.launch();
        Constant.isAdsClickable = false;
        String[] unitIds = activity.getResources().getStringArray(R.array.banner_ids);
        assertBanner(activity, R.id.helpFragment, unitIds[0], View.INVISIBLE);
    }

    private static void assertBanner(HelpActivity activity, int fragmentId, String unitId, int placeholder) {
        View screen = activity.getSupportFragmentManager().findFragmentById(fragmentId).getView();
        ViewGroup container = screen.findViewById(R.id.adView);
        assertEquals(1, container.getChildCount());
        assertEquals(unitId, ((AdView) container.getChildAt(0)).getAdUnitId());
        assertEquals(placeholder, screen.findViewById(R.id.imageView).getVisibility());
    }
}
