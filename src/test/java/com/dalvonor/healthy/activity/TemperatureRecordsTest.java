/*
 * Exercises the member history screens under Robolectric against the server that
 * TestSupport.server starts once per class. Before each test a clean database gets a logged-in
 * user with one member added on the server, and that member is read back with its famId. Sessions
 * are posted straight to the server. Readings go into the local upload table and are sent by the
 * upload service, as the measuring page does. The history and details screens are built with the
 * member as an extra. Paging is driven by simulated touch drags or by calling the screen's scroll
 * listener directly.
 */
package com.dalvonor.healthy.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.Service.DownloadApkService;
import com.dalvonor.healthy.Service.UploadTemperatureService;
import com.dalvonor.healthy.TestSupport;
import com.dalvonor.healthy.db.ValidityTemperatureDao;
import com.dalvonor.healthy.entity.Family;
import com.dalvonor.healthy.https.GeneralHttpConnector;
import com.dalvonor.healthy.utils.SomeUtil;
import com.dalvonor.healthy.views.MyLineChartView;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static com.dalvonor.healthy.TestSupport.idleFor;
import static com.dalvonor.healthy.TestSupport.waitFor;
import static com.dalvonor.healthy.activity.AccountSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, records: a member's history, a session's details, the PDF export; then the paging rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemperatureRecordsTest {
    private Application app;
    private String userId;
    /**
     * Read back from the server in the set-up so it carries the famId the server assigned; the
     * paging test swaps that famId to give each case its own history.
     */
    private Family member;

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Before
    public void memberOnServer() throws Exception {
        TestSupport.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        userId = FamilyMemberTest.logIn(app, "王芳");
        FamilyMemberTest.addOnServer(userId, "张伟");
        // Index 0 is taken as the member just added; every session and reading below posts with
        // its famId.
        member = SomeUtil.getObjList(post("familyCtrl/selFamilyUserByUserId.do", "userId", userId), Family.class).get(0);
    }

    /** Starts n sessions of the member on the server, the k-th at minute k; gives the last tempId. */
    private String sessions(int n) throws Exception {
        // Stays empty when n is 0; otherwise the server's reply to the last post is returned as
        // the session id.
        String tempId = "";
        for (int k = 1; k <= n; k++) {
            // The minute comes from k with two digits, so k = 1 gives 09:01:00 and k = 23 gives
            // 09:23:00, and each later session is newer.
            tempId = post("tempCtrl/addTempApp.do", "devId", "1", "userId", userId, "famId", member.getFamId(),
                    "tempTimeTodegree", "", "tempCreateTime", String.format("2024-03-01 09:%02d:00", k), "tempUpdateTime", "");
        }
        return tempId;
    }

    /** Readings stored for upload as the temperature page stores them, sent by the app's upload service. */
    private void upload(String tempId, String... values) {
        // Reading i is stamped i minutes after ten, so three values get 10:00, 10:01 and 10:02,
        // the span the details screen is expected to show.
        for (int i = 0; i < values.length; i++) {
            ValidityTemperatureDao.insertValidityTemperature(app, tempId, member.getFamId(),
                    "2024-03-01 10:0" + i + ":00", values[i], "2024-03-01 09:59:00", "");
        }
        // The service is only created and its upload method is called directly, so no start
        // command is involved.
        Robolectric.buildService(UploadTemperatureService.class).create().get().doUploadTemp();
        // The table empties only once rows are uploaded and deleted, so returning means the server
        // holds the readings.
        waitFor(() -> !ValidityTemperatureDao.getTableIsHasData(app));
    }

    private TemperatureRecordsHeadActivity history() {
        Intent open = new Intent(app, TemperatureRecordsHeadActivity.class).putExtra("selectFamily", member);
        return Robolectric.buildActivity(TemperatureRecordsHeadActivity.class, open).setup().get();
    }

    private TemperatureRecordDetailsActivity details(Intent open, String highest) {
        TemperatureRecordDetailsActivity details = Robolectric.buildActivity(TemperatureRecordDetailsActivity.class, open).setup().get();
        // The highest-temperature text changes only after the session has loaded, so later
        // assertions do not read the screen's initial values.
        waitFor(() -> text(details, R.id.tv_biggest_temp).startsWith(highest));
        return details;
    }

    private static int rows(ListView list) {
        // Gives -1 before any adapter is set, so a wait for 0 rows ends only after loading; footer
        // rows are not counted.
        return list.getAdapter() == null ? -1 : list.getCount() - list.getFooterViewsCount();
    }

    /** Drags the list slowly upwards until it rests at its end (where the screen asks for more). */
    private static void scrollToEnd(ListView list) {
        // The condition groups as (i < 20 && last visible < count - 1) || i == 0, so at least one
        // drag and at most 20 are made; count is read at the start of each pass, before that
        // pass's drag.
        for (int count = 0, i = 0; i < 20 && list.getLastVisiblePosition() < count - 1 || i == 0; i++) {
            count = list.getCount();
            long down = SystemClock.uptimeMillis();
            // The finger goes down at y 300 and moves up in 20 px steps to 0, idling 200 ms
            // between moves so each move is handled before the next.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 300, 0));
            for (int y = 280; y >= 0; y -= 20) {
                idleFor(200);
                list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            idleFor(200);
            // Lifting the finger ends the drag, so the list can reach the idle state in which the
            // screen checks for its end.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 0, 0));
        }
    }

    @Test
    public void historyLoadsTenAPageOnScrollingAndSaysWhenThereIsNoMore() throws Exception {
        sessions(23);
        TemperatureRecordsHeadActivity history = history();
        ListView list = history.findViewById(R.id.listview_temp_record);
        assertEquals("张伟", text(history, R.id.tv_name));
        // 23 sessions give pages of 10, 10 and 3; the scroll after 23 rows finds no further page,
        // so the latest toast is the no-more-data text.
        for (int shown : new int[]{10, 20, 23}) {
            waitFor(() -> rows(list) == shown);
            ShadowToast.reset();
            scrollToEnd(list);
        }
        assertEquals(app.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        // Row 22 is the last of 23, so with newest first it holds the session of minute 1.
        assertEquals("2024-03-01 09:01:00", ((TextView) list.getAdapter().getView(22, null, list)
                .findViewById(R.id.tv_tempCreateTime)).getText().toString()); // newest first
    }

    @Test
    public void detailsShowProfileRangeFeverExtremesAndChart() throws Exception {
        upload(sessions(1), "36.5", "37.8", "36.9");
        TemperatureRecordsHeadActivity history = history();
        ListView list = history.findViewById(R.id.listview_temp_record);
        waitFor(() -> rows(list) == 1);
        // The click starts the details screen, whose intent is taken from the shadow to build it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TemperatureRecordDetailsActivity details = details(shadowOf(history).getNextStartedActivity(), "37.8");

        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.tv_name, R.id.tv_sex, R.id.tv_height, R.id.tv_weight, R.id.tv_boold_type,
                R.id.tv_detection_time_str, R.id.tv_fever_duration, R.id.tv_height_fever_duration, R.id.tv_biggest_temp}) {
            shown.append(text(details, id)).append('|');
        }
        // With 36.5, 37.8 and 36.9, tv_fever_duration reads 是, tv_height_fever_duration shows the
        // lowest value 36.5℃ and tv_biggest_temp the highest 37.8℃.
        assertEquals("姓名：张伟|性别：男|身高：170cm|体重：60kg|血型：A|检测时间：2024-03-01 10:00:00 ~ 2024-03-01 10:02:00|是|36.5℃|37.8℃|",
                shown.toString());
        // Only the prefix is checked: the age is the current year minus 2000.
        assertTrue(text(details, R.id.tv_age).startsWith("年龄：" + (java.time.Year.now().getValue() - 2000)));
        MyLineChartView chart = details.findViewById(R.id.chartView);
        assertEquals(3, chart.getLineChartData().getLines().get(0).getValues().size());
        assertEquals(37.8f, chart.getLineChartData().getLines().get(0).getValues().get(1).getY(), 0.001f);
    }

    @Test
    public void shareExportsAnA4PdfWithNameTemperaturesAndChart() throws Exception {
        String tempId = sessions(1);
        upload(tempId, "36.6", "37.2");
        // DownloadApkService.DOWNLOAD_PATH is a static field; the share action writes temp.pdf
        // there and the file is read back below.
        DownloadApkService.DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/dalvonor/"; // this test's storage
        TemperatureRecordDetailsActivity details = details(new Intent(app, TemperatureRecordDetailsActivity.class)
                .putExtra("selectFamily", member).putExtra("tempId", tempId), "37.2");
        assertEquals("否", text(details, R.id.tv_fever_duration)); // below 37.3
        details.findViewById(R.id.tv_share).performClick();
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);

        // The started intent is a chooser whose EXTRA_INTENT holds the send intent.
        Intent send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " application/pdf", send.getAction() + " " + send.getType());
        assertEquals("com.dalvonor.healthy.myprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        PdfReader reader = new PdfReader(new File(DownloadApkService.DOWNLOAD_PATH, "temp.pdf").getPath());
        assertEquals(PageSize.A4.getWidth(), reader.getPageSize(1).getWidth(), 1);
        String words = PdfTextExtractor.getTextFromPage(reader, 1);
        for (String part : new String[]{"体温报告", "最高体温", "张伟", "36.6", "37.2"}) {
            assertTrue(part + " in " + words, words.contains(part));
        }
        // At least one XObject in the first page's resources is taken as the chart image.
        assertTrue(reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT).size() > 0); // the chart
        reader.close();
    }

    @Test
    public void aPdfThatCannotBeWrittenClosesItsDialogAndSaysSo() throws Exception {
        String tempId = sessions(1);
        upload(tempId, "36.6");
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/dalvonor");
        // Both calls return true only when they create something; a plain file at the folder's
        // path makes creating the PDF's folder fail.
        assertTrue(folder.getParentFile().mkdirs() && folder.createNewFile()); // a file where the folder goes
        DownloadApkService.DOWNLOAD_PATH = folder + "/";
        for (Class<? extends Activity> screen : Arrays.asList(TemperatureRecordDetailsActivity.class, TemperatureRecordDetailsActivity2.class)) {
            Activity details = Robolectric.buildActivity(screen, new Intent(app, screen)
                    .putExtra("selectFamily", member).putExtra("tempId", tempId)).setup().get();
            waitFor(() -> text(details, R.id.tv_biggest_temp).startsWith("36.6"));
            ShadowToast.reset();
            details.findViewById(R.id.tv_share).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // For each screen the toast starts with the create_pdf_faile text, the loading dialog
            // is closed and no share is started.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.create_pdf_faile)));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(details).getNextStartedActivity());
        }
    }

    @Test
    public void aPageIsAskedForOnceWhileOnItsWayAndAgainAfterItFails() throws Exception {
        // 40 sessions, newest first: page 1 holds minutes 40 to 31, page 2 minutes 30 to 21.
        sessions(40);
        TemperatureRecordsHeadActivity history = history();
        ListView list = history.findViewById(R.id.listview_temp_record);
        waitFor(() -> rows(list) == 10);
        AbsListView.OnScrollListener atEnd = history.new RecordHeadListViewOnScrollListener();
        String server = GeneralHttpConnector.baseURL;
        // Nothing listens on port 9 of the local host, so the request fails at once with a refused
        // connection.
        GeneralHttpConnector.baseURL = "http://127.0.0.1:9/"; // refused, so the page fails
        try {
            // First visible 5 plus 6 visible makes 11, the 10 rows plus the footer, so the
            // listener sees the list at its end; the idle state then asks for a page.
            atEnd.onScroll(list, 5, 6, 11);
            atEnd.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            TestSupport.settle();
        } finally {
            // Restored in finally so later requests reach the test server even if the failing
            // request throws.
            GeneralHttpConnector.baseURL = server;
        }
        atEnd.onScroll(list, 5, 6, 11);
        atEnd.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        atEnd.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // before the reply
        TestSupport.settle();
        // 20 rows with minute 30 at row 10 show page 2 loaded once; minute 20 there would mean
        // page 3.
        assertEquals(20, rows(list));
        assertEquals("2024-03-01 09:30:00", ((TextView) list.getAdapter().getView(10, null, list)
                .findViewById(R.id.tv_tempCreateTime)).getText().toString()); // page 2, not 3
    }

    @Test
    public void pagingEndsOnAnEmptyOrShortPageAndAnEmptyHistoryShowsTheEmptyView() throws Exception {
        // Each case posts under its own famId, 900020 then 90008, so the other case's sessions do
        // not show.
        for (int n : new int[]{20, 8}) { // pages of 10, 10 and an empty one; a first page of 8, longer than the screen
            member.setFamId("9000" + n);
            sessions(n);
            ListView list = history().findViewById(R.id.listview_temp_record);
            waitFor(() -> rows(list) == Math.min(n, 10));
            ShadowToast.reset();
            // Up to six drag rounds, each followed by a pause for the reply, stopping at the first
            // toast.
            for (int i = 0; i < 6 && ShadowToast.getTextOfLatestToast() == null; i++) {
                scrollToEnd(list);
                Thread.sleep(500); // the next page's reply
                idleFor(100);
            }
            assertEquals(app.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
            // The count must still equal n, so ending the paging added no extra or repeated rows.
            assertEquals(n, rows(list));
        }
        member.setFamId("900000");
        TemperatureRecordsHeadActivity none = history();
        // A famId with no sessions gives an adapter with 0 rows, not the -1 of an unloaded list.
        waitFor(() -> rows(none.findViewById(R.id.listview_temp_record)) == 0);
        assertEquals(View.VISIBLE, none.findViewById(R.id.emptyview).getVisibility());
    }
}
