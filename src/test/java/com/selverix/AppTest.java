package com.selverix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.selverix.Adapter.FansFragmentAdapter;
import com.selverix.Utils.CacheActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.xutils.common.task.PriorityExecutor;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in; the JVM proxy setting sends the app's requests
 * to the fixed server addresses to it, so nothing leaves this machine. A server is stopped only two
 * tests later: a request still on its way then never finds its proxy gone, which would make Java
 * try the address directly.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final Deque<BackendServer> RUNNING = new ArrayDeque<>();
    private static HttpServer DOWN;
    protected BackendServer server;

    private final List<Activity> opened = new ArrayList<>();

    /**
     * Closes the screens this test opened (their countdown timers stop) and lets the app's
     * requests and image loads end here: posted into the next test, they find its application
     * not yet set up.
     */
    @After
    public void drain() throws Exception {
        for (Activity activity : opened) {
            if (!activity.isDestroyed()) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        }
        List<ThreadPoolExecutor> pools = new ArrayList<>();
        String[][] executors = {{"org.xutils.http.HttpTask", "HTTP_EXECUTOR"},
                {"org.xutils.http.HttpTask", "CACHE_EXECUTOR"}, {"org.xutils.image.ImageLoader", "EXECUTOR"}};
        for (String[] executor : executors) {
            Field field = Class.forName(executor[0]).getDeclaredField(executor[1]);
            field.setAccessible(true);
            pools.add(((PriorityExecutor) field.get(null)).getThreadPoolExecutor());
        }
        waitFor(() -> pools.stream().allMatch(p -> p.getActiveCount() == 0 && p.getQueue().isEmpty()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        RUNNING.addLast(server);
        while (RUNNING.size() > 2) RUNNING.removeFirst().stop();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class},
                        (proxy, method, args) -> {
                            if (method.getName().equals("onActivityCreated")) opened.add((Activity) args[0]);
                            return null;
                        }));
        // Statics that outlive a test: screens recorded by an earlier one, and xUtils' last click
        // time, which from an earlier test lies ahead of this test's clock.
        CacheActivity.activityList.clear();
        Field lastClick = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler")
                .getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    /** Until online(), every request meets a server error, as on a broken network. */
    protected static void offline() throws IOException {
        if (DOWN == null) {
            DOWN = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            DOWN.createContext("/", exchange -> {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
            });
            DOWN.start();
        }
        System.setProperty("http.proxyPort", String.valueOf(DOWN.getAddress().getPort()));
    }

    protected void online() {
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Page 2 fails while offline; back online, the next end of the list asks for it again. */
    protected void nextPageFailsOnce(RecyclerView list) throws IOException {
        offline();
        list.scrollToPosition(9);
        toast("网络异常，请稍后重试");
        online();
        list.scrollBy(0, -500);
        list.scrollBy(0, 5000);
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until the condition holds, while the app's requests go on in the background. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            pause();
        }
        fail("condition not reached");
    }

    /** Lets pending requests and the main looper finish. */
    protected static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
    }

    /**
     * A tap as a user makes it, a second after the last one: the screens ignore double taps, on the
     * clock that robolectric.properties' instrumentedPackages hands them.
     */
    protected static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first text view below root that shows the text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the screen that the given one started, with the intent it really sent. */
    protected <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** The SMS code the stand-in sent to a number: what the user reads in the text message. */
    protected String sms(String tel) {
        synchronized (server) {
            Map<String, String> codes = ReflectionHelpers.getField(server, "codes");
            return codes.get(tel);
        }
    }

    /** A code that is not the one sent. */
    protected static String wrong(String code) {
        return code.equals("0000") ? "1111" : "0000";
    }

    /** Waits for the toast, then clears it so the next one can be told apart. */
    protected static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** The tab bar's i-th tab, as the user taps it. */
    protected static View tabView(TabLayout tabs, int i) {
        return ((ViewGroup) tabs.getChildAt(0)).getChildAt(i);
    }

    /** The list of FansActivity's tab. */
    protected static RecyclerView fans(ViewPager pager, int tab) {
        return ((FansFragmentAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recycler_fans);
    }

    /** Every text shown on screen below the given view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
