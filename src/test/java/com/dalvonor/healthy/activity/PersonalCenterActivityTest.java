/*
 * Drives PersonalCenterActivity, either reached from MainActivity's mine view or started directly,
 * through editing and saving a profile. The avatar helper writes an 800 by 600 PNG, taps a
 * popup-menu entry, answers the gallery or camera request, confirms the crop screen, and hands
 * each result back to the profile screen in turn. The tests then compare what was entered with the
 * stored preferences, the mine view after a restart, the file served at the saved path and the
 * server's user record. The last test covers the refusal messages.
 */
package com.dalvonor.healthy.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.Request;
import com.dalvonor.healthy.R;
import com.dalvonor.healthy.TestSupport;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.MyDateUtils;
import com.dalvonor.healthy.utils.SharedPreferencesUtils;
import com.linchaolong.android.imagepicker.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing the profile: fields, birthday picker, avatar from the gallery or the camera with crop, saved and shown again. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest extends AccountSteps {
    /**
     * Tapping the avatar opens a popup, and the entry is clicked inside the application's latest
     * popup window rather than in the activity's own views.
     */
    private static void menu(Activity pc, int entry) {
        click(pc, R.id.iv_head_portrait);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /** Taps an entry of the avatar menu, answers the picker it opens, and confirms the crop, as the user does. */
    private static void avatar(Activity pc, int entry, Intent answer, File picture) throws Exception {
        // The picture is written before the picker starts, so both the gallery path and the camera
        // path have real image bytes to pass on.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", picture);
        menu(pc, entry);
        Intent picker = shadowOf(pc).getNextStartedActivity();
        if (answer == null) { // the camera writes where it is told
            try (OutputStream out = pc.getContentResolver().openOutputStream(picker.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(Files.readAllBytes(picture.toPath()));
            }
        }
        // For the gallery, the answer carries the file URI as its data; for the camera, it is
        // null. In both cases the screen is expected to start the crop activity next.
        shadowOf(pc).receiveResult(picker, Activity.RESULT_OK, answer);
        Intent toCrop = shadowOf(pc).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        // The crop is confirmed by clicking the view whose text matches this label, searched for
        // in the crop screen's decor view.
        findText(crop.getWindow().getDecorView(), "确定").performClick();
        shadowOf(pc).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void editFromMineWithBirthdayAndGalleryAvatarThenMineShowsItFromUpload() throws Exception {
        String phone = newPhone(), email = newEmail();
        register(phone, "pw");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login(phone, "pw")).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.relayout_mine).performClick();
        // The mine view is taken from MainActivity's private mineFragment field after the mine tab
        // is shown, so the same view can be checked again after the restart.
        View mine = ((Fragment) ReflectionHelpers.getField(main, "mineFragment")).getView();
        mine.findViewById(R.id.iv_head_portrait).performClick();
        PersonalCenterActivity pc = follow(main);
        String today = MyDateUtils.getDateTimeNow("yyyy-MM-dd");
        // A fresh account shows its phone and, with no birthday set, today's date in yyyy-MM-dd
        // form.
        assertEquals(phone + today, text(pc, R.id.et_phone) + text(pc, R.id.tv_birthday));

        fill(pc, new int[]{R.id.et_name, R.id.et_email}, "Wang", email);
        click(pc, R.id.tv_birthday);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_year)).setValue(1990);
        picker.findViewById(R.id.tv_date_picker_ok).performClick();
        // Only the year is changed in the picker, so substring(4) keeps today's "-MM-dd" and only
        // the year becomes 1990.
        String birthday = "1990" + today.substring(4);
        assertEquals(birthday, text(pc, R.id.tv_birthday));
        File picture = new File(pc.getCacheDir(), "gallery.png");
        avatar(pc, R.id.tv_album, new Intent().setData(Uri.fromFile(picture)), picture);
        says(pc, R.id.tv_ok, R.string.upload_success);
        assertTrue(pc.isFinishing());
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(pc);
        assertEquals("Wang" + email + birthday, prefs.getUserName() + prefs.getUserEmail() + prefs.getUserBirthday());
        // The stored icon path must be "upload/", then fourteen digits, "U", the user id and
        // ".png".
        assertTrue(prefs.getUserIcon().matches("upload/\\d{14}U" + prefs.getUserId() + "\\.png"));

        // After this lifecycle cycle, the checks below expect the mine view to show the saved
        // name, the age derived from the birthday and the uploaded avatar.
        controller.pause().stop().restart().start().resume();
        assertEquals("Wang", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        assertEquals(main.getString(R.string.age_years, age), ((TextView) mine.findViewById(R.id.tv_age)).getText().toString());
        // The view's tag holds the Glide Request; once it completes, its private model field gives
        // the URL the avatar was loaded from.
        Request shown = (Request) ((ImageView) mine.findViewById(R.id.iv_head_portrait)).getTag();
        TestSupport.waitFor(shown::isComplete);
        assertEquals(GeneralHttpConnector.baseURL + prefs.getUserIcon(), ReflectionHelpers.getField(shown, "model"));
    }

    @Test
    public void cameraAvatarIsCroppedSavedAndServedFromUpload() throws Exception {
        String email = newEmail();
        register(email, "pw");
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(login(email, "pw"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PersonalCenterActivity pc = start(PersonalCenterActivity.class);
        type(pc, R.id.et_name, "Zhao");
        avatar(pc, R.id.tv_photo, null, new File(pc.getCacheDir(), "photo.png"));
        // imgFile is the cropped file the screen keeps; its bytes are later compared byte for byte
        // with what the server serves at the icon path.
        File cropped = ReflectionHelpers.getField(pc, "imgFile");
        // A failed upload shows upload_failure followed by the status code, and the same tap
        // repeated afterwards is expected to succeed.
        assertEquals(pc.getString(R.string.upload_failure) + 404, tapWith("down/", pc, R.id.tv_ok)); // every call answers 404
        says(pc, R.id.tv_ok, R.string.upload_success);
        assertEquals(email, prefs.getUserCode());
        try (InputStream served = new URL(GeneralHttpConnector.baseURL + prefs.getUserIcon()).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), served.readAllBytes());
        }
        assertTrue(post("userCtrl/getUserByUserId.do", "userId", prefs.getUserId()).contains("\"userName\":\"Zhao\""));
        PersonalCenterActivity again = start(PersonalCenterActivity.class);
        menu(again, R.id.tv_to_zoom); // the saved avatar, large, from the server
        ZoomImageActivity zoom = follow(again);
        // The zoom screen receives the full URL of the saved icon as its picUrl extra.
        assertEquals(GeneralHttpConnector.baseURL + prefs.getUserIcon(), zoom.getIntent().getStringExtra("picUrl"));
        TestSupport.waitFor(() -> ReflectionHelpers.getField(zoom, "saveImgBitmap") != null);
    }

    @Test
    public void theNamePhoneAndEmailAreCheckedBeforeSaving() {
        PersonalCenterActivity p = start(PersonalCenterActivity.class);
        int[] ids = {R.id.et_name, R.id.et_phone, R.id.et_email};
        // In order: an empty name, a name of only "!", a seven-digit phone and an e-mail with
        // nothing after the @, each expected to give its own message.
        refused(p, ids, R.id.tv_ok, R.string.please_enter_your_name_or_nickname, "", "", "");
        refused(p, ids, R.id.tv_ok, R.string.please_enter_your_name, "!", "", "");
        refused(p, ids, R.id.tv_ok, R.string.phone_number_input_error_please_check, "Li", "1390000", "");
        refused(p, ids, R.id.tv_ok, R.string.email_input_error_please_check, "Li", "", "li@");
    }
}
