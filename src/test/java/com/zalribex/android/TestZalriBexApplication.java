package com.zalribex.android;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.otto.Bus;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The application under Robolectric (found by its name). Each test gets a new data directory
 * and new activities, but the ORMLite helper, the event bus and the task manager are shared by
 * the whole run: what a test left open there (a screen it did not close) would reach into the
 * next test, so they are emptied after each test.
 */
public class TestZalriBexApplication extends ZalriBexApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            Field helper = field(OpenHelperManager.class, "helper");
            while (helper.get(null) != null) {
                OpenHelperManager.releaseHelper();
            }
            ((Map<?, ?>) field(Bus.class, "handlersByType").get(MTBus.getInstance())).clear();
            ((java.util.List<?>) field(TaskManager.class, "listeners").get(TaskManager.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
