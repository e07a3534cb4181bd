/*
 * Tests the About screen, opened from the right button of the monitor table's title bar. The
 * screen must show the build's version code. Its two agreement links must each open
 * UserAgreementActivity with a bundled HTML asset and a matching title. Logging out must start
 * LoginActivity and finish both About and the table behind it. The agreement helper follows one
 * link all the way through. It checks the URL loaded into the WebView, the title-bar text, and
 * that the asset file itself contains that title.
 */
package com.example.newmonitor.model.about.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvonor.healthy.BuildConfig;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;
import com.example.newmonitor.model.agreement.UserAgreementActivity;
import com.example.newmonitor.model.homeList.activity.HomeListActivity;
import com.example.newmonitor.model.login.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, opened from the table's title bar: version, agreement and privacy texts, log out. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Gets the shared stub server once for the class, before any test runs.
     */
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /** Opens the agreement screen for the tapped text and checks the page it shows and that page's text. */
    private static void agreement(AboutActivity about, int tapped, String title, String page) throws Exception {
        // The tapped text starts an intent, which is then used to build the agreement screen.
        about.findViewById(tapped).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        UserAgreementActivity screen = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
        // The page must be loaded from the app's assets by file name.
        assertEquals("file:///android_asset/" + page, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
        // Child 1 of the agreement title bar is its title text.
        assertEquals(title, ((TextView) ((ViewGroup) screen.findViewById(R.id.tbar_Agreement)).getChildAt(1)).getText().toString());
        // The asset is opened and read as UTF-8, so the title must appear in the page itself and
        // not only in the title bar.
        try (InputStream in = screen.getAssets().open(page)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(title));
        }
    }

    @Test
    public void aboutShowsVersionAndAgreementsAndLogsOut() throws Exception {
        // Built without a stored phone; only its title bar is used.
        HomeListActivity home = Robolectric.buildActivity(HomeListActivity.class).setup().get();
        // The title bar's right button (its children: left, title, right).
        ((ViewGroup) home.findViewById(R.id.tbar_home)).getChildAt(2).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // Shows the numeric version code, not the version name.
        assertEquals(String.valueOf(BuildConfig.VERSION_CODE), ((TextView) about.findViewById(R.id.tx_about_version_num)).getText().toString());
        agreement(about, R.id.tx_about_UserAgreement, "用户协议", "userAgreement.html");
        agreement(about, R.id.tx_about_PrivacyProtocol, "隐私协议", "PrivacyAgreement.html");

        // Logging out must start LoginActivity and finish both About and the table underneath it.
        about.findViewById(R.id.btn_outlogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
        assertTrue(home.isFinishing());
    }
}
