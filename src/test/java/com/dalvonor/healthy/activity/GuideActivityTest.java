/*
 * Checks that the launcher intent of the app's own package resolves to GuideActivity, and that
 * tapping the start-now view on a set-up GuideActivity starts IndexActivity.
 */
package com.dalvonor.healthy.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Test
    public void launcherOpensTheGuideAndStartNowShowsIndex() {
        // The intent is limited to this package, so resolveActivity cannot match another app's
        // launcher entry.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(GuideActivity.class.getName(), launcher.activityInfo.name);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View startNow = guide.findViewById(R.id.tv_start_now);
        startNow.performClick();

        // getNextStartedActivity takes the intent that the click queued; the test then compares
        // only its component's class name.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
    }
}
