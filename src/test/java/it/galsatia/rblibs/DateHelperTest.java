/*
 * Checks DateHelper conversions between timestamps in seconds and date fields, in GMT or the
 * default zone. Field arrays read second, minute, hour, weekday counted from Sunday as 0, day,
 * 0-based month, year.
 */
package it.galsatia.rblibs;

import java.util.TimeZone;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class DateHelperTest {
    /**
     * First argument of each DateHelper call: 1 for GMT, 0 for the default time zone.
     */
    private static final int GMT = 1, LOCAL = 0;

    @Test
    public void convertsTimestampsAndDateFields() {
        // 2024-03-05 10:15:30 GMT, a Tuesday
        double ts = DateHelper.getTimestampFromDate(GMT, 30, 15, 10, 5, 2, 2024);
        // 2024-03-05 10:15:30 GMT is 1,709,633,730 seconds; month 2 is March.
        assertEquals(1709633730.0, ts, 0.0);
        assertArrayEquals(new int[] {30, 15, 10, 2, 5, 2, 2024}, DateHelper.getDateFromTimestamp(ts, GMT));
        assertArrayEquals(new int[] {30, 15, 10, 2, 5, 2, 2024}, new int[] {DateHelper.getSecond(ts, GMT),
                DateHelper.getMinute(ts, GMT), DateHelper.getHour(ts, GMT), DateHelper.getWeekDay(ts, GMT),
                DateHelper.getDay(ts, GMT), DateHelper.getMonth(ts, GMT), DateHelper.getYear(ts, GMT)});

        TimeZone saved = TimeZone.getDefault();
        // The default zone is replaced for the local checks and restored in finally so other tests
        // keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            double local = DateHelper.getTimestampFromDate(LOCAL, 30, 15, 10, 5, 2, 2024);
            // Tokyo is 9 hours ahead of GMT, so the same local fields give a time 32,400 seconds
            // earlier, and 10:00 GMT reads as hour 19 there.
            assertEquals(ts - 9 * 3600, local, 0.0);
            assertEquals(19, DateHelper.getHour(ts, LOCAL));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void setsAbsoluteFieldsByFlag() {
        double ts = DateHelper.getTimestampFromDate(GMT, 30, 15, 10, 5, 2, 2024);
        int[] args = {0, 45, 23, 3, 25, 11, 2025};
        // year (1), month (2) and day (4) only
        double date = DateHelper.getTimestampFromTimeAndAbsoluteDate(ts, args, 1 | 2 | 4, GMT);
        // Flags 7 replace the date only: Dec 25 2025 keeps 10:15:30 and falls on Thursday (4).
        assertArrayEquals(new int[] {30, 15, 10, 4, 25, 11, 2025}, DateHelper.getDateFromTimestamp(date, GMT));
        // hour (16), minute (32) and second (64) only; weekday (8) moves within the week to Wednesday
        double time = DateHelper.getTimestampFromTimeAndAbsoluteDate(ts, args, 8 | 16 | 32 | 64, GMT);
        // Flags 120 replace weekday and time: Tuesday Mar 5 moves to Wednesday Mar 6 at 23:45:00.
        assertArrayEquals(new int[] {0, 45, 23, 3, 6, 2, 2024}, DateHelper.getDateFromTimestamp(time, GMT));
    }

    @Test
    public void addsOffsetsInOrder() {
        // Jan 30 2023: +1 month then +1 day gives Mar 1
        double ts = DateHelper.getTimestampFromDate(GMT, 0, 0, 12, 30, 0, 2023);
        // Jan 30 plus one month clamps to Feb 28 in 2023, then one day gives Wednesday Mar 1.
        double moved = DateHelper.getTimestampFromTimeAndOffset(ts, new int[] {0, 0, 0, 0, 1, 1, 0}, 2 | 4, GMT);
        assertArrayEquals(new int[] {0, 0, 12, 3, 1, 2, 2023}, DateHelper.getDateFromTimestamp(moved, GMT));
        // One year gives Tuesday Jan 30 2024, the weekday offset adds 3 days to Friday Feb 2, and
        // 2:10:05 more gives 14:10:05.
        double later = DateHelper.getTimestampFromTimeAndOffset(ts, new int[] {5, 10, 2, 3, 0, 0, 1}, 1 | 8 | 16 | 32 | 64, GMT);
        assertArrayEquals(new int[] {5, 10, 14, 5, 2, 1, 2024}, DateHelper.getDateFromTimestamp(later, GMT));
    }
}
