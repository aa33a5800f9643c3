package com.galtalor.android.mss.sdk;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/**
 * Base of the tests: the stand-in server runs with fresh data for each test class, and the SDK's
 * process-wide state is dropped after each test so that the next Application registers it anew.
 */
public abstract class StandInTest {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void forgetSdk() throws Exception {
        // Answers still on their way would reach the next test's looper: the requests are cancelled,
        // and an answer already past that point is delivered now, while the SDK is still registered.
        Field api = GaltalorImpl.class.getDeclaredField("sApiCore");
        api.setAccessible(true);
        if (api.get(null) != null) {
            ((ApiCore) api.get(null)).cancelAllRequests(true);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) ((ApiCore) api.get(null)).getThreadPool();
            long end = System.currentTimeMillis() + 10_000;
            while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            ShadowLooper.shadowMainLooper().idle();
        }
        for (String name : new String[]{"sContext", "sHandler", "sApiCore", "sTokenStore", "sDictionary",
                "sCommandManager", "sEventsDelegate", "sTokenDelegate"}) {
            Field field = GaltalorImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The user known to have a site is forgotten: no websocket is bound before the next login.
        Field hasSite = GaltalorImpl.class.getDeclaredField("sCurrentUserHasSite");
        hasSite.setAccessible(true);
        hasSite.setBoolean(null, false);
        // Its event managers and the subscribers of its event bus go too.
        for (Field field : new Field[]{GaltalorTimelineEventManagerFactory.class.getDeclaredField("sInstance"),
                EventBus.class.getDeclaredField("defaultInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        server.reset();
    }

    /** Runs the main looper, its clock going on, until the condition holds (the network answers on other threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        ShadowLooper.shadowMainLooper().idle();
    }
}
