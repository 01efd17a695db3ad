/*
 * Stand-in for the terminal's host program under Robolectric: it binds the intent that BaseBinder
 * sends to a new BinderPoolService, whose key manager stand-in starts empty, and names the app's
 * uid, as the terminal does for an installed app.
 */
package jalrarix.sdk4.keymanager.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import jalrarix.sdk4.libkeymanagerbinder.BaseBinder;

public final class Terminal {

    public static final String PACKAGE = "jalrarix.sdk4.keymanager";
    public static final String ACTION = "jalrarix.sdk4.keymanager.service.BinderPoolService";

    private Terminal() {
    }

    public static Context start() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PACKAGE, BinderPoolService.class.getName()),
                new BinderPoolService().onBind(intent));
        shadowOf(app.getPackageManager()).setNameForUid(Binder.getCallingUid(),
                app.getPackageName());
        // BaseBinder keeps the pool in a static field, which Robolectric keeps from one test to
        // the next: clearing it makes the next Key bind this terminal.
        Field pool = BaseBinder.class.getDeclaredField("mBinderPool");
        pool.setAccessible(true);
        pool.set(null, null);
        return app;
    }
}
