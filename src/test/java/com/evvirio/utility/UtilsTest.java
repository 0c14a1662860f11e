/*
 * Utils.getFormattedDateTime parses server times with or without fraction and offset and formats
 * them with the given pattern. Text not in that form comes back unchanged, and null stays null.
 */
package com.evvirio.utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void formattedDateTimeReformatsServerTimesAndReturnsOtherTextUnchanged() {
        // 22:05:09 becomes "10:05 PM"; the seconds are dropped by the pattern.
        assertEquals("17/12/2026 10:05 PM", Utils.getFormattedDateTime("dd/MM/yyyy hh:mm aa", "2026-12-17T22:05:09"));
        // The fraction and offset are dropped and the clock time is kept, not shifted.
        assertEquals("2026-12-17T22:05:09", Utils.getFormattedDateTime("yyyy-MM-dd'T'HH:mm:ss", "2026-12-17T22:05:09.1234567+05:30"));
        // Without the 'T' and seconds the text is not parsed and is returned as is.
        assertEquals("2026-12-17 22:05", Utils.getFormattedDateTime("dd/MM/yyyy hh:mm aa", "2026-12-17 22:05"));
        assertEquals("Sent some time yesterday", Utils.getFormattedDateTime("dd/MM/yyyy hh:mm aa", "Sent some time yesterday"));
        assertNull(Utils.getFormattedDateTime("dd/MM/yyyy hh:mm aa", null));
    }
}
