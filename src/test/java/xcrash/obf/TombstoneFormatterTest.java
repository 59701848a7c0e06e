/*
 * Tests of TombstoneFormatter's static parsers. parseStacks turns Java or native crash text into
 * StackInfo lists, parseLogcat splits logcat text into LogLine entries, and detectOom maps a crash
 * type and message to a code.
 */
package xcrash.obf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TombstoneFormatterTest {

    /**
     * Marks the start of each thread block in the threads text.
     */
    private static final String SEPARATOR = "--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---";

    @Test
    public void javaCrashRecordBecomesMainAndThreadStacks() {
        String javaStack = "java.lang.IllegalStateException: boom\n\tat com.game.Main.run(Main.java:10)\n\tat android.os.Handler.dispatchMessage(Handler.java:1)";
        String causeBy = "Caused by: java.lang.NullPointerException\n\tat com.game.Data.load(Data.java:5)";
        String threads = SEPARATOR + "\npid: 12, tid: 13, name: worker  >>> com.game <<<\n\tat java.lang.Thread.sleep(Native Method)\n"
                + SEPARATOR + "\nno header here\n\tat x.y(Z.java:1)";

        // Crash type "java" with no native backtrace; the last three arguments, which the native
        // test fills, are null here.
        List<StackInfo> stacks = TombstoneFormatter.parseStacks(javaStack, "java", null, threads, causeBy, null, null, null);

        // One main stack plus one entry per separator-led block.
        assertEquals(3, stacks.size());
        assertEquals("主堆栈", stacks.get(0).getName());
        // Only frame lines are kept: the exception and Caused by headers are dropped, and the
        // cause frames follow the main ones.
        assertArrayEquals(new String[]{"\tat com.game.Main.run(Main.java:10)", "\tat android.os.Handler.dispatchMessage(Handler.java:1)",
                "\tat com.game.Data.load(Data.java:5)"}, stacks.get(0).getLines());
        assertEquals("12", stacks.get(1).getPid());
        assertEquals("13", stacks.get(1).getTid());
        // The name is everything after "name: " on the header line, spaces and markers included.
        assertEquals("worker  >>> com.game <<<", stacks.get(1).getName());
        // A block with no pid line gets the placeholder pid.
        assertEquals("未知", stacks.get(2).getPid());
    }

    @Test
    public void nativeCrashPutsBacktraceFirstThenManagedThenJava() {
        String backtrace = "    #00 pc 0001 /system/lib64/libc.so (abort+12)";
        String stack = "7ff0  00a1  /data/app/lib/libgame.so (Game::tick+40)\n7ff8  0000  [anon:stack]";
        List<StackInfo> stacks = TombstoneFormatter.parseStacks("\tat com.game.Main.run(Main.java:10)", "native",
                backtrace, null, null, "    #01 managed", stack, "00a1");

        // The stack line whose second column equals the last argument, 00a1, is rewritten as frame
        // #01 with that pc. The [anon:stack] line, whose value is 0000, is left out, and the Java
        // frames come last under a "java:" line.
        assertArrayEquals(new String[]{backtrace, "    #01 pc 00a1  /data/app/lib/libgame.so (Game::tick+40)", "    #01 managed",
                "java:", "\tat com.game.Main.run(Main.java:10)"}, stacks.get(0).getLines());
    }

    @Test
    public void logcatLinesAndOomDetection() {
        // The "beginning of main" banner yields no entry, so only one line comes back.
        List<LogLine> lines = TombstoneFormatter.parseLogcat("--------- beginning of main\n12-18 10:00:00.123 100 101 E Game: failed to load\n");
        assertEquals(1, lines.size());
        assertEquals("ERROR", lines.get(0).getLevel());
        assertEquals("100:101", lines.get(0).getPidTid());
        assertEquals("Game: failed to load", lines.get(0).getContent());

        // The two errors are expected to give different codes.
        assertEquals(5, TombstoneFormatter.detectOom("java", "java.lang.OutOfMemoryError: heap", null, null, 0));
        assertEquals(1, TombstoneFormatter.detectOom("java", "java.lang.StackOverflowError", null, null, 0));
    }

    @Test
    public void logcatLineWithoutTheFiveFieldsIsKeptAsContent() {
        List<LogLine> lines = TombstoneFormatter.parseLogcat(
                "12-18 10:00:00.123 100 101 E Game: failed\nmore of the message\n\n12-18 10:00:01.000 100 101 I Game: ok");
        // Four entries come back: the first record, the continuation line, the empty line and the
        // INFO record, so lines that are not log records are kept as their own entries.
        assertEquals(4, lines.size());
        assertEquals("more of the message", lines.get(1).getContent());
        assertEquals("INFO", lines.get(3).getLevel());
    }
}
