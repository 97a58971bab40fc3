/*
 * A test application that registers ARouter's generated route tables by reflection and resets
 * ARouter's init flag before the base application starts.
 */
package cn.galdetix.amain;

import cn.galdetix.abase.BaseApp;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app as a device starts it (robolectric.properties names it). There ARouter's build plugin registers the route
 * tables the build generated before ARouter starts; the JVM has no dex files for ARouter to find them in, so this
 * registers the tables under target/. And there each start is a new process, where ARouter starts afresh with the
 * new application; here its statics outlive a test, so it is told it has not started yet.
 */
public class RoutedApp extends BaseApp {
    @Override
    public void onCreate() {
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            // Each class file in the generated routes folder is one table; a file named X.class is
            // registered as com.alibaba.android.arouter.routes.X.
            for (String table : new File("target/classes/com/alibaba/android/arouter/routes").list()) {
                if (!table.contains("$$Group$$")) { // groups are loaded on first use, through their root
                    register.invoke(null, "com.alibaba.android.arouter.routes." + table.replace(".class", ""));
                }
            }
            // The static flag would otherwise still be true from an earlier test's application.
            Field hasInit = ARouter.class.getDeclaredField("hasInit");
            hasInit.setAccessible(true);
            hasInit.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure aborts the start as an error instead of starting with no
            // routes.
            throw new AssertionError(e);
        }
        // Runs last, so the registered tables and the reset flag are in place when the base start
        // runs.
        super.onCreate();
    }
}
