/*
 * End-to-end tests of uexRunLoop against a local stub HTTP server. openRunLoop stores the user
 * fields and starts the event list screen, which loads pages of events over OkHttp. Pulling down
 * reloads page 1 and pulling up at the end appends the next page. Comments, picture viewing and
 * publishing go through their screens and back to the server. Each test starts a fresh server on a
 * free port and points URLUtils.BASE_URL at it. Network work is asynchronous, so checks poll with
 * until() and tearDown waits for open calls before closing the screen and stopping the server.
 */
package com.obradex.plugin.runloop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obradex.plugin.runloop.Utils.OneKeyPassUtils;
import com.obradex.plugin.runloop.Utils.URLUtils;
import com.obradex.plugin.runloop.entity.FriendListContentEntity;
import com.obradex.plugin.runloop.ui.FriendListActivity;
import com.obradex.plugin.runloop.ui.ImagePagerActivity;
import com.obradex.plugin.runloop.ui.UploadActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.stubserver.StubServer;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.example.Example;

@RunWith(RobolectricTestRunner.class)
public class EUExRunLoopTest {

    /**
     * The user the page hands to openRunLoop. Its deptCode, deptName, phone, user id and name
     * reappear in the posted comment checked below.
     */
    private static final String USER = "{\"userName\":\"张伟\",\"usrId\":\"u1001\",\"phoneNum\":\"13800000001\","
            + "\"deptName\":\"运行控制部\",\"deptCode\":\"D01\",\"flightNo\":\"XY5109\",\"tailNO\":\"B-6021\",\"fieldCn\":\"北京\"}";

    private HttpServer server;
    private EBrowserActivity host;
    /**
     * Kept so tearDown can take the list screen through pause, stop and destroy. It stays null in
     * tests that never open the list.
     */
    private ActivityController<FriendListActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. The real port is read back on the next line.
        server = StubServer.start(0);
        // BASE_URL is a static field, so it is set again before each test to this test's server.
        URLUtils.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        host = Example.start();
    }

    @After
    public void tearDown() throws Exception {
        // the list's requests end and its screen closes while this device is still up
        until(() -> runningCalls() == 0);
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        server.stop(0);
    }

    @Test
    public void openRunLoopShowsTheFirstPageOfEvents() throws Exception {
        FriendListActivity list = open();

        // Page 1 holds 5 events.
        assertEquals(5, adapter(list).getCount());
        assertEquals("王磊", ((TextView) Example.find(list, "plugin_uexonekeypass_list_item_name", 0)).getText().toString());
        String flight = ((TextView) Example.find(list, "plugin_uexonekeypass_list_item_flightno", 0)).getText().toString();
        // Only the start of the flight line is checked: the flight number, then the tail number in
        // brackets and three spaces.
        assertTrue(flight, flight.startsWith("XY5108( B-6021 )   "));
    }

    @Test
    public void numbersInTheUserAreTakenAsText() throws Exception {
        // Numeric JSON values are stored as their text, for example 13800000001 becomes
        // "13800000001".
        host.call("uexRunLoop", "openRunLoop", new String[] {"{\"usrId\":1001,\"phoneNum\":13800000001,\"deptCode\":1}"});
        assertEquals("1001", URLUtils.usrId);
        assertEquals("13800000001", URLUtils.tphone);
        assertEquals("1", URLUtils.deptCode);
    }

    @Test
    public void pullingDownReloadsTheFirstPage() throws Exception {
        FriendListActivity list = open();
        // Adds a second comment to event E108 straight on the server. That event is shown first in
        // the list, so only a reload can make the list show it.
        post("/eventCircle/rest/comment", "{\"eventId\":\"E108\",\"userName\":\"李静\",\"commentInfo\":\"已到位\"}");

        // Dragging the pull view down 400 starts the refresh.
        Example.drag(Example.find(list, "plugin_uexonekeypass_mPullRefreshView", 0), 0, 400);

        until(() -> event(list, 0).getCommentList().size() == 2);
        // The reload replaces page 1 instead of appending it, so there are still 5 events.
        assertEquals(5, adapter(list).getCount());
    }

    @Test
    public void pullingUpAtTheEndLoadsTheNextPageAndPastTheLastPageNothing() throws Exception {
        FriendListActivity list = open();

        // Page 2 adds 3 events, 5 + 3 = 8, with E103 first among them at position 5.
        pullUp(list);
        until(() -> adapter(list).getCount() == 8);
        assertEquals("E103", event(list, 5).getBsnId());

        pullUp(list);
        // The second pull-up is over once the pull view has sprung back to 0 and no request is
        // running. Another 0.1 s allows any late list update.
        until(() -> Example.find(list, "plugin_uexonekeypass_mPullRefreshView", 0).getScrollY() == 0 && runningCalls() == 0);
        Example.waitFor(0.1);
        // Past the last page nothing is appended.
        assertEquals(8, adapter(list).getCount());
    }

    @Test
    public void aCommentIsPostedAndShownUnderItsEvent() throws Exception {
        FriendListActivity list = open();

        // Comments go on the first event. Success is signalled only by the toast, so the test
        // polls for it.
        comment(list, "已处理");

        until(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已处理", event(list, 0).getCommentList().get(1).getCommentInfo());
        // Reads page 1 back from the server to show that the comment was stored with the user's
        // fields from USER and the event's id.
        String page = OneKeyPassUtils.getOkHttpClient().newCall(new Request.Builder()
                .url(URLUtils.BASE_URL + "/eventCircle/rest/eventList/u1001?pageSize=5&pageNum=1").build()).execute().body().string();
        assertTrue(page, page.contains("\"commentInfo\":\"已处理\",\"deptCode\":\"D01\",\"deptName\":\"运行控制部\",\"tphone\":\"13800000001\",\"userId\":\"u1001\",\"userName\":\"张伟\",\"eventId\":\"E108\""));
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        FriendListActivity list = open();

        // With empty text the screen shows a prompt toast and sends nothing, so the event keeps
        // its single comment.
        comment(list, "");

        assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
        assertEquals(1, event(list, 0).getCommentList().size());
    }

    @Test
    public void aCommentThatCannotBePostedIsReportedFailed() throws Exception {
        FriendListActivity list = open();
        // With the server down the post fails. The failure toast appears and the list is left
        // unchanged.
        server.stop(0);

        comment(list, "已处理");

        until(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, event(list, 0).getCommentList().size());
    }

    @Test
    public void aThumbnailOpensThePicturesAtThatOne() throws Exception {
        FriendListActivity list = open();

        // Index 1 is the event's second thumbnail. The pager opens with both pictures and sits on
        // that one.
        Example.find(list, "plugin_uexonekeypass_list_item_gallery_img", 1).performClick();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), started.getComponent().getClassName());
        Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, started).setup().get();
        ViewPager view = (ViewPager) Example.find(pager, "plugin_uexonekeypass_image_pager", 0);
        assertEquals(2, view.getAdapter().getCount());
        assertEquals(1, view.getCurrentItem());
    }

    @Test
    public void aPublishedEventLeadsTheReloadedList() throws Exception {
        FriendListActivity list = open();

        Example.find(list, "plugin_uexonekeypass_titlebar_right", 0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(UploadActivity.class.getName(), started.intent.getComponent().getClassName());
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, started.intent).setup().get();
        ((TextView) Example.find(upload, "plugin_uexonekeypass_upload_edittext", 0)).setText("廊桥对接完成");
        // The picture is served through the content resolver from the stub server's own file, as a
        // picker would return it.
        Uri picture = Uri.parse("content://picker/runloop_1.png");
        byte[] data = Files.readAllBytes(Paths.get("stubs/server/data/runloop/runloop_1.png"));
        shadowOf(upload.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(data));
        // Request code 2 and RESULT_OK hand the picked picture to the upload screen, as if the
        // picker had answered.
        shadowOf(upload).callOnActivityResult(2, Activity.RESULT_OK, new Intent().setData(picture));
        Example.find(upload, "plugin_uexonekeypass_titlebar_right", 0).performClick();

        until(upload::isFinishing);
        // The upload screen closes with result 103. The test forwards that result to the list
        // under the code the list asked with.
        assertEquals(103, shadowOf(upload).getResultCode());
        shadowOf(list).callOnActivityResult(started.requestCode, 103, null);
        until(() -> "廊桥对接完成".equals(event(list, 0).getMessageText()));
        assertEquals("示例应用", event(list, 0).getMsgSourceSys());
        String thumb = event(list, 0).getImageInfoList().get(0).getThumUrl();
        byte[] small = OneKeyPassUtils.getOkHttpClient().newCall(new Request.Builder().url(thumb).build()).execute().body().bytes();
        // The thumbnail URL must differ from the full picture URL and must return bytes from the
        // server.
        assertTrue(thumb, small.length > 0 && !thumb.equals(event(list, 0).getImageInfoList().get(0).getUrl()));
    }

    @Test
    public void theLeftButtonClosesTheList() throws Exception {
        FriendListActivity list = open();

        Example.find(list, "plugin_uexonekeypass_titlebar_left_btn", 0).performClick();

        assertTrue(list.isFinishing());
    }

    /** The page's openRunLoop; the list screen as the system starts it, once page 1 has come. */
    private FriendListActivity open() throws Exception {
        // Each call queues one new started activity. The next line takes it, so open() runs once
        // per test.
        host.call("uexRunLoop", "openRunLoop", new String[] {USER});
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FriendListActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, which triggers the first page
        // load.
        screen = Robolectric.buildActivity(FriendListActivity.class, started).setup();
        FriendListActivity list = screen.get();
        // The adapter shows up once page 1 has come. The extra 0.1 s lets the rows lay out before
        // they are searched.
        until(() -> adapter(list) != null);
        Example.waitFor(0.1);
        return list;
    }

    private static void pullUp(FriendListActivity list) {
        // The long drag scrolls to the end of the list. The shorter one, pulled at the end, starts
        // loading the next page.
        Example.drag(Example.find(list, "plugin_uexonekeypass_mPullRefreshView", 0), 0, -3000);
        Example.drag(Example.find(list, "plugin_uexonekeypass_mPullRefreshView", 0), 0, -400);
    }

    private static void comment(FriendListActivity list, String text) {
        // Tapping the first row's comment button opens the bottom input bar. The text is set and
        // then sent.
        Example.find(list, "plugin_uexonekeypass_list_item_comment", 0).performClick();
        ((TextView) Example.find(list, "plugin_uexonekeypass_bottomlayout_edittext", 0)).setText(text);
        Example.find(list, "plugin_uexonekeypass_bottomlayout_button", 0).performClick();
    }

    private void post(String path, String json) throws Exception {
        OneKeyPassUtils.getOkHttpClient().newCall(new Request.Builder().url(URLUtils.BASE_URL + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().body().close();
    }

    private static int runningCalls() {
        // Counts calls running on the shared OkHttp client, which includes the list screen's own
        // requests.
        return OneKeyPassUtils.getOkHttpClient().getDispatcher().getRunningCallCount();
    }

    private static ListAdapter adapter(FriendListActivity list) {
        return ((ListView) Example.find(list, "plugin_uexonekeypass_my_listview", 0)).getAdapter();
    }

    private static FriendListContentEntity event(FriendListActivity list, int position) {
        return (FriendListContentEntity) adapter(list).getItem(position);
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 × 0.05 s = 10 s and stops as soon as the condition holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Example.waitFor(0.05);
        }
        // Checks once more so that a timeout fails the test with a clear message instead of
        // letting it continue.
        assertTrue("timed out", done.getAsBoolean());
    }
}
