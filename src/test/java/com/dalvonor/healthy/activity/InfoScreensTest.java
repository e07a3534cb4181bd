/*
 * Covers the screens that only show information. UseTermsActivity shows the user protocol when
 * opened from registration, the terms title when started plain, and its "title" and "msg" extras
 * when it is given them. UseHelpActivity and AboutUsActivity both copy the degree string to the
 * clipboard, show a toast and start an activity of another package. SearchHelpActivity opens from
 * the device search and closes on back. ZoomImageActivity loads the about screen's image and,
 * after a long press, offers a menu that saves it as a JPEG through MediaStore.
 */
package com.dalvonor.healthy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Terms, help, about, search help and the large image: their text, the copied account name, saving the image. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends AccountSteps {
    @Test
    public void termsShowTheGivenTitleAndTextOrTheTermsWhenNoneIsGiven() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.tv_user_protocol);
        UseTermsActivity protocol = follow(register);
        assertEquals(protocol.getString(R.string.user_protocol), text(protocol, R.id.tv_title));
        assertEquals(protocol.getString(R.string.use_terms_msg), text(protocol, R.id.tv_msg));
        UseTermsActivity terms = start(UseTermsActivity.class);
        assertEquals(terms.getString(R.string.use_terms), text(terms, R.id.tv_title));
        Intent given = new Intent().putExtra("title", "T").putExtra("msg", "M");
        // buildActivity with an intent gives the activity these extras before setup, so its
        // creation code can already read them.
        UseTermsActivity privacy = Robolectric.buildActivity(UseTermsActivity.class, given).setup().get();
        assertEquals("TM", text(privacy, R.id.tv_title) + text(privacy, R.id.tv_msg));
    }

    @Test
    public void helpAndAboutCopyTheAccountNameAndOpenTheChatApp() {
        for (Class<? extends Activity> cls : new Class[]{UseHelpActivity.class, AboutUsActivity.class}) {
            Activity screen = Robolectric.buildActivity(cls).setup().get();
            click(screen, R.id.tv_to_wx);
            ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Activity.CLIPBOARD_SERVICE);
            assertEquals(screen.getString(R.string.degree), clipboard.getText().toString());
            assertEquals(screen.getString(R.string.copy_success_you_can_paste), ShadowToast.getTextOfLatestToast());
            // Only the package of the started component is checked, not which activity in that
            // package was started.
            assertEquals("com.tencent.mm", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
        }
    }

    @Test
    public void searchHelpFromTheDeviceSearchShowsItsText() throws Exception {
        SearchBluetoothActivity search = start(SearchBluetoothActivity.class);
        click(search, R.id.tv_help);
        SearchHelpActivity help = follow(search);
        assertEquals(help.getString(R.string.search_help_text), text(help, R.id.tv_search_help));
        click(help, R.id.iv_back);
        assertTrue(help.isFinishing());
    }

    @Test
    public void theAccountsCodeIsShownLargeAndALongPressSavesIt() throws Exception {
        AboutUsActivity about = start(AboutUsActivity.class);
        click(about, R.id.iv_gongzhonghao);
        ZoomImageActivity zoom = follow(about);
        // The test polls until the private saveImgBitmap field is set, because the drawable check
        // below depends on the image having finished loading.
        TestSupport.waitFor(() -> ReflectionHelpers.getField(zoom, "saveImgBitmap") != null);
        assertNotNull(((ImageView) zoom.findViewById(R.id.imageview)).getDrawable());

        long now = SystemClock.uptimeMillis(); // PhotoView hears a long press through its gesture detector
        // A single ACTION_DOWN at (50, 50) with no ACTION_UP, followed by letting 1000 ms pass on
        // the clock, lets the gesture detector's long-press timeout run out, so the menu dialog is
        // expected afterwards.
        zoom.findViewById(R.id.imageview).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        TestSupport.idleFor(1000);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The menu entry's text is save_image with two leading tab characters, so findText has to
        // search for that exact text; the parent of the matching view is the ListView holding the
        // entries.
        ListView items = (ListView) findText(menu.getWindow().getDecorView(), "\t\t" + zoom.getString(R.string.save_image)).getParent();
        // Recording the toast count first lets the wait below detect a new toast rather than the
        // one shown when the account name was copied earlier.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(items).performItemClick(0);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(zoom.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // The shadow content resolver records inserts; only the first one is checked, for the
        // external images URI and the image/jpeg MIME type.
        List<ShadowContentResolver.InsertStatement> saved = shadowOf(zoom.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.get(0).getUri());
        assertEquals("image/jpeg", saved.get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
    }
}
