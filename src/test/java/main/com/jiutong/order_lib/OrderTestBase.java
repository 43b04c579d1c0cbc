package main.com.jiutong.order_lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.service.ServiceManager;
import com.bellatro.client.android.service.User;
import com.quadavik.Harness;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The order area's tests: the stand-in server, user 10001 signed in as buyer, 10002 as seller. */
@RunWith(RobolectricTestRunner.class)
public abstract class OrderTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Harness.startServer();
        signIn(10001);
    }

    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Closes the screens (so they leave the event bus), the message poller and the server. */
    @After
    public void stopServer() {
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        ServiceManager.getInstance().getCurrentUser().mMessageCentre.getMessagePoller().stop();
        server.stop();
    }

    protected void signIn(long uid) throws Exception {
        server.table("sessions").put(new JSONObject().put("uid", uid).put("snid", "s" + uid));
        User u = ServiceManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser();
        u.uid = uid;
        u.snid = "s" + uid;
        u.isLogin = true;
    }

    protected <T extends Activity> T open(Class<T> cls, Intent extras) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras));
        opened.add(c);
        T a = c.setup().get();
        return a;
    }

    /** Waits until the condition holds (the server answered and the screen showed it). */
    protected static void await(java.util.function.BooleanSupplier done) throws Exception {
        Harness.waitFor(done);
    }

    /** An order of buyer 10001 at seller 10002 in the given status: one item, 2 x 50 + postage 10. */
    protected JSONObject order(long id, int status) throws Exception {
        JSONObject item = new JSONObject().put("productID", 7).put("quantity", 2).put("qPrice", 50)
                .put("productTitle", "棉布").put("productSpecTitle", "红色");
        return server.put("orders", new JSONObject().put("id", id).put("orderCode", "0000000" + id).put("buyerUid", 10001)
                .put("sellerUid", 10002).put("storeTitle", "示例服装厂").put("status", status).put("actualPayment", 110)
                .put("postage", 10).put("items", new JSONArray().put(item)).put("logs", new JSONArray()));
    }

    protected JSONObject row(String table, String key, Object value) {
        try {
            return server.find(table, key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses the positive button of the dialog on screen. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    protected static void chooseItem(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The list's own adapter (without the list's header and footer rows). */
    protected static ListAdapter adapter(Activity a, int listId) {
        ListView list = a instanceof AbstractListActivity ? ((AbstractListActivity) a).getListView() : (ListView) a.findViewById(listId);
        ListAdapter ad = list.getAdapter();
        return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
    }

    protected static int count(Activity a, int listId) {
        ListAdapter ad = adapter(a, listId);
        return ad == null ? 0 : ad.getCount();
    }

    /** True when a shown view of the screen has this text. */
    protected static boolean showsText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (showsText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    protected static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}
