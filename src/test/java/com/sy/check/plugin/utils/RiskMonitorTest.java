/*
 * Tests RiskMonitor and the AntiMemHack statics directly, without a server. setActive is run where
 * the dvstat library cannot load, and handleRisk is driven with different config flags and
 * contexts. onRisk is checked for its record entries and its handling of repeats, and toJson for
 * its output shape.
 */
package com.sy.check.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.internal.CoreContextRegistry;
import com.android.internal.CoreState;
import com.android.internal.DetectionRecord;
import com.android.internal.RiskActionConfig;
import com.android.internal.RiskRecords;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RiskMonitorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void setActiveStartsCoreThenStopsAllWhenDvstatIsMissing() {
        RiskMonitor monitor = new RiskMonitor();
        monitor.reportTimer = new Timer(true);
        monitor.acquisitionId = "acq";

        // One call runs both the start and the stop that follows it, so afterwards the monitor is
        // disabled and the timer and acquisition id set above are cleared as well.
        monitor.setActive(true, app);

        // The core was started with the application context...
        assertSame(app, CoreContextRegistry.getInstance().coreContext.context);
        // ...then AntiMemHack could not load dvstat, so everything was stopped again.
        assertFalse(AntiMemHack.libLoaded);
        assertFalse(AntiMemHack.enabled);
        assertFalse(CoreState.started);
        assertFalse(monitor.enabled);
        assertNull(monitor.reportTimer);
        assertNull(monitor.acquisitionId);
    }

    @Test
    public void handleRiskActsOnlyWithContextAndFlag() {
        RiskMonitor monitor = new RiskMonitor();
        AtomicInteger calls = new AtomicInteger();
        // The callback only counts calls, so the test can tell whether handleRisk acted.
        monitor.callback = calls::incrementAndGet;
        RiskActionConfig config = new RiskActionConfig();
        config.handle = true;
        config.action = 99;

        RiskMonitor.handleRisk(monitor, app, config);
        // The callback is posted to the main looper, so it runs only after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.get());

        config.handle = false;
        RiskMonitor.handleRisk(monitor, app, config);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.get());

        // Popup counts triggers only while maxCount is positive, and not without a context.
        config.handle = true;
        config.action = 2;
        RiskMonitor.handleRisk(monitor, app, config);
        // maxCount starts at 0, so this popup-type trigger is not counted.
        assertEquals(0, monitor.counter);
        monitor.maxCount = 3;
        RiskMonitor.handleRisk(monitor, app, config);
        RiskMonitor.handleRisk(monitor, null, config);
        // With maxCount at 3, the call with the application counts once; the null-context call
        // adds nothing, leaving 1.
        assertEquals(1, monitor.counter);
    }

    @Test
    public void onRiskCallsBackRecordsAndSkipsSameSummaryWithinAMinute() {
        AtomicInteger calls = new AtomicInteger();
        AntiMemHack.callback = (type, name, eco) -> calls.incrementAndGet();
        // Cleared so that a summary left by an earlier call cannot make the first onRisk below
        // look like a repeat.
        AntiMemHack.lastSummary = "";

        AntiMemHack.onRisk(41, "speed", "x");
        // Records are keyed as type:name, here '41:speed', and the first sighting is marked NEW@.
        assertTrue(RiskRecords.entries.get("41:speed").startsWith("NEW@"));
        long first = AntiMemHack.lastReportTime;
        assertTrue(first > 0);

        AntiMemHack.onRisk(41, "speed", "x");
        assertTrue(RiskRecords.entries.get("41:speed").startsWith("REPEATED@"));
        // A repeat with the same summary inside a minute keeps the earlier report time, yet the
        // callback still fires for both calls.
        assertEquals(first, AntiMemHack.lastReportTime);
        assertEquals(2, calls.get());
        // Reset so this static callback does not reach into other tests.
        AntiMemHack.callback = null;
    }

    @Test
    public void toJsonWritesRecordsUnderShortKeysAndEmptyListAsEmptyArray() throws Exception {
        DetectionRecord record = new DetectionRecord();
        record.AbstractBase = "a";
        record.AbstractService = "g";
        ArrayList<DetectionRecord> list = new ArrayList<>();
        list.add(record);

        // Fields are written under short keys: AbstractBase as AAA and AbstractService as GGG.
        JSONArray array = new JSONArray(RiskMonitor.toJson(new RiskMonitor(), list));
        assertEquals("a", array.getJSONObject(0).getString("AAA"));
        assertEquals("g", array.getJSONObject(0).getString("GGG"));
        assertEquals("[]", RiskMonitor.toJson(new RiskMonitor(), new ArrayList<>()));
    }
}
