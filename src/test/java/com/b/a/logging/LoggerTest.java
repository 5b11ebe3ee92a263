package com.b.a.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private final List<String> heard = new ArrayList<String>();
    private final Throwable cause = new IllegalStateException("boom");

    @After
    public void reset() {
        Logger.listener = null;
        Logger.tag = "";
        Logger.debugEnabled = true;
    }

    @Test
    public void eachLevelReachesTheListenerTaggedWithItsCaller() {
        Logger.listener = new Logger.LogListener() {
            public void debug(String t, String msg) { heard.add("d " + t + " " + msg); }
            public void errorWithCause(String t, String msg, Throwable th) { assertSame(cause, th); heard.add("c " + t + " " + msg); }
            public void warn(String t, Throwable th) { assertSame(cause, th); heard.add("w " + t); }
            public void error(String t, String msg) { heard.add("e " + t + " " + msg); }
        };
        int line = new Throwable().getStackTrace()[0].getLineNumber();
        Logger.debug("one");
        Logger.error("two");
        Logger.errorWithCause("three", cause);
        Logger.warn(cause);
        Logger.tag = "app";
        Logger.debug("four");
        Logger.debugEnabled = false;
        Logger.debug("unheard");

        String at = "LoggerTest.eachLevelReachesTheListenerTaggedWithItsCaller(L:";
        assertEquals("d " + at + (line + 1) + ") one", heard.get(0));
        assertEquals("e " + at + (line + 2) + ") two", heard.get(1));
        assertEquals("c " + at + (line + 3) + ") three", heard.get(2));
        assertEquals("w " + at + (line + 4) + ")", heard.get(3));
        assertEquals("d app:" + at + (line + 6) + ") four", heard.get(4));
        assertEquals(5, heard.size());
    }

    @Test
    public void withoutListenerItWritesToTheAndroidLog() {
        Logger.debug("to logcat");
        ShadowLog.LogItem item = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1);
        assertEquals(Log.DEBUG, item.type);
        assertTrue(item.tag, item.tag.startsWith("LoggerTest.withoutListenerItWritesToTheAndroidLog(L:"));
        assertEquals("to logcat", item.msg);
    }
}
