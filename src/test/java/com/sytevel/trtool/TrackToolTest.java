/*
 * Sets up a TrackTool with output and resorts folders, two source paths and single-run mode. It
 * expects processing to fail with a message that counts the paths, and fillResults to add nothing.
 * After dispose, calls are expected to keep returning false with a different message, not to
 * throw.
 */
package com.sytevel.trtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** TrackTool on its stand-in native library, called as the phone's track provider calls it. */
public class TrackToolTest {

    @Test
    public void processesNothingAndSaysWhy() {
        TrackTool tool = new TrackTool();
        tool.setOutputDir("/tmp/out");
        tool.setResortsDir("/tmp/resorts");
        tool.addSourcePath("/tmp/gps.csv");
        tool.addSourcePath("/tmp/acc.csv");
        tool.setSingleRunMode(true);

        assertFalse(tool.processTrack());
        // The 2 is the count of addSourcePath calls above.
        assertEquals("no track analysis engine: 2 source path(s) not processed", tool.getErrorMessage());
        Map<String, Double> results = new HashMap<>();
        assertFalse(tool.fillResults(results));
        assertTrue(results.isEmpty());

        tool.dispose();
        assertFalse(tool.processTrack());
        assertEquals("track tool disposed", tool.getErrorMessage());
    }
}
