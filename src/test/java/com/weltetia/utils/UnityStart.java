/*
 * A command-line entry point runs this class as a JUnit test so that RobolectricTestRunner
 * provides the Android environment, then replays a file of static calls against the launched app.
 * main passes the file path through the system property "unity.calls", because JUnit builds the
 * test itself and gives it no arguments, so the property must be set before runClasses. run
 * launches the manifest's launcher activity first, then for each line uses find to pick the
 * method, converts the words by parameter type, invokes the method and idles the main looper.
 */
package com.weltetia.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does Unity's part and no more. Android (Robolectric) launches the launcher activity,
 * then each line "Class.method arg ..." of the calls file is a call of that public static method,
 * made as Unity's AndroidJavaClass.CallStatic makes it (arguments as String, int or boolean). The
 * main looper runs after each call, and the return value is printed.
 * Run: mvn -q test-compile exec:exec -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    public static void main(String[] args) {
        // args[0] is required; without it this throws ArrayIndexOutOfBoundsException.
        System.setProperty("unity.calls", args[0]);
        Result result = JUnitCore.runClasses(UnityStart.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // The exit status is 0 when the run succeeded and 1 otherwise, so a script can check the
        // result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is the manifest's MAIN/LAUNCHER intent. If the manifest has none, it is null and
        // the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent is passed along so the activity's getIntent() returns it, as on a
        // device.
        Robolectric.buildActivity(launcher, launch).setup();
        System.out.println("launched " + launcher.getName());

        for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.calls")))) {
            // Arguments are split on whitespace, so no argument can contain a space. A blank line
            // becomes one empty word and is skipped below.
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#"))
                continue;
            // lastIndexOf splits at the last dot. For example,
            // "com.weltetia.utils.SFTrackerAPI.InitTracker" gives class
            // com.weltetia.utils.SFTrackerAPI and method InitTracker with 0 arguments. A word with
            // no dot gives -1 here, and substring then throws.
            int dot = words[0].lastIndexOf('.');
            Method method = find(Class.forName(words[0].substring(0, dot)), words[0].substring(dot + 1), words.length - 1);
            Object[] values = new Object[words.length - 1];
            for (int i = 0; i < values.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                // The parameter type picks the conversion. "42" for int becomes 42, and a
                // non-number throws NumberFormatException. For boolean, anything but "true" in any
                // case becomes false. Every other type gets the raw String.
                values[i] = type == int.class ? Integer.valueOf(words[i + 1])
                        : type == boolean.class ? Boolean.valueOf(words[i + 1]) : words[i + 1];
            }
            // The receiver is null because the method is static. An exception from the called
            // method arrives wrapped in InvocationTargetException, which fails the test and skips
            // the remaining lines.
            Object value = method.invoke(null, values);
            // This runs the work the call posted to the UI thread, such as runOnUiThread, before
            // the line is printed.
            shadowOf(Looper.getMainLooper()).idle();
            // A void method prints just the line. Any other return value prints as -> "value", and
            // a null return prints as -> "null".
            System.out.println(line.trim() + (method.getReturnType() == void.class ? "" : " -> \"" + value + "\""));
        }
    }

    /**
     * Only public methods are searched, inherited ones included, and a method is matched by name,
     * being static and its parameter count. If overloads share a count, the first returned by
     * getMethods wins, and that order is not specified.
     */
    private static Method find(Class<?> type, String name, int arguments) throws NoSuchMethodException {
        for (Method method : type.getMethods())
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == arguments)
                return method;
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + arguments + " arguments");
    }
}
