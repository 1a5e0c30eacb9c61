/*
 * Tests the file logging set up by LogConfig.initialize. Lines reach a file under files/log named
 * by the day after a flush. Initialize deletes a dated file five days old but keeps yesterday's
 * file and a file with another name. The installed crash handler writes the exception and stack to
 * that file and then calls the handler that was set before. tearDown closes the log and restores
 * the original default handler, so each test starts from the same state.
 */
package com.tencent.huatuo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.huatuo.tool.log.CLog;
import com.tencent.huatuo.tool.log.LogConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    /**
     * Taken when the test instance is built, before any test installs its own handler.
     */
    private final Thread.UncaughtExceptionHandler mOriginal = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        LogConfig.close();
        Thread.setDefaultUncaughtExceptionHandler(mOriginal);
    }

    /**
     * Names the file for today minus daysAgo in the yyyy-MM-dd pattern, local time; daysAgo 1
     * gives yesterday's name.
     */
    private static File logFile(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new File(Host.app().getFilesDir(), "log/" + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
    }

    private static String today() throws Exception {
        return new String(Files.readAllBytes(logFile(0).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void linesReachTodaysFileOnFlush() throws Exception {
        LogConfig.initialize(Host.app());
        CLog.i("probe", "info line");
        CLog.e("probe", "error line");
        LogConfig.flush();
        String log = today();
        // Each line carries a level letter, the tag and the message and ends with CRLF.
        assertTrue(log, log.contains(" I/probe: info line\r\n"));
        assertTrue(log, log.contains(" E/probe: error line\r\n"));
    }

    @Test
    public void initializeRemovesOldFilesAndKeepsRecentOnes() throws Exception {
        File old = logFile(5);
        File yesterday = logFile(1);
        File other = new File(old.getParentFile(), "notes");
        old.getParentFile().mkdirs();
        for (File f : new File[]{old, yesterday, other}) {
            // Empty files, since only their existence is checked.
            Files.write(f.toPath(), new byte[0]);
        }
        LogConfig.initialize(Host.app());
        assertFalse(old.exists());
        assertTrue(yesterday.exists());
        assertTrue(other.exists());
    }

    @Test
    public void crashIsLoggedFlushedAndPassedOn() throws Exception {
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        // Installed before initialize, so this is the handler LogConfig's crash handler must pass
        // the exception on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.set(e));
        LogConfig.initialize(Host.app());
        RuntimeException crash = new IllegalStateException("boom in the worker");

        // Calls the installed handler directly on the test thread, so nothing actually dies.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, passedOn.get());
        String log = today();
        assertTrue(log, log.contains(" E/crash: java.lang.IllegalStateException: boom in the worker\r\n"));
        // Stack frames are written tab-indented with "at", down to this test method.
        assertTrue(log, log.contains("\tat com.tencent.huatuo.LogTest.crashIsLoggedFlushedAndPassedOn"));
    }
}
