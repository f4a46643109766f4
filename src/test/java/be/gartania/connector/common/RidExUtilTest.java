/*
 * JUnit 5 tests that pin how RidExUtil appends a day code to a 12-character rid and how it reads
 * that code back. They cover the Calendar and Date overloads, recognition of 15-character values,
 * splitting a value into rid, monthly table and begin and end dates, collapsing sets, and null and
 * short-input failures. The date helpers build wall-clock times in the JVM default zone, so the
 * expected values depend on that zone.
 */
package be.gartania.connector.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RidExUtilTest {

    /**
     * Reads an ISO local date-time without a zone and places it in the default zone, so the same
     * string means the same wall-clock time wherever the tests run.
     */
    private static Date date(String isoDateTime) {
        return Date.from(LocalDateTime.parse(isoDateTime).atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Wraps the same instant in a default-zone Calendar so the Calendar overload sees exactly what
     * the Date overload sees.
     */
    private static Calendar calendar(String isoDateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date(isoDateTime));
        return calendar;
    }

    @Test
    void getRidExFromCalendarAppendsBase31DayCount() {
        // 2013-09-27 is 1000 days after 2011-01-01: 1*961 + 1*31 + 8.
        assertEquals("123456789012118", RidExUtil.getRidEx("123456789012", calendar("2013-09-27T12:00:00")));
    }

    @Test
    void getRidExFromDate() {
        assertEquals("12345678901214T", RidExUtil.getRidEx("123456789012", date("2014-01-15T12:00:00")));
    }

    @Test
    void isRidExOnlyForFifteenCharacters() {
        assertTrue(RidExUtil.isRidEx("12345678901214T"));
        // A plain 12-character rid is not an extended one.
        assertFalse(RidExUtil.isRidEx("123456789012"));
    }

    @Test
    void getRidDropsTheExtension() {
        assertEquals("123456789012", RidExUtil.getRid("12345678901214T"));
    }

    @Test
    void getTableNamesTheMonthOfTheDay() {
        // The table is rcp_presc_ followed by the year and two-digit month of the encoded day;
        // this is the value getRidEx gives for 2014-01-15, so it names January 2014.
        assertEquals("rcp_presc_2014_01", RidExUtil.getTable("12345678901214T"));
    }

    @Test
    void getBeginAndEndDateRoundTripsFromGetRidEx() {
        String ridEx = RidExUtil.getRidEx("123456789012", date("2014-01-15T12:00:00"));
        Map<String, Date> dates = RidExUtil.getBeginAndEndDate(ridEx);
        // The begin date is local midnight of the encoded day, not the noon input, so the time of
        // day does not survive the round trip.
        assertEquals(date("2014-01-15T00:00:00"), dates.get(RidExUtil.BEGINDATE));
        // One month after the begin, less a day, at the last millisecond.
        assertEquals(date("2014-02-14T23:59:59.999"), dates.get(RidExUtil.ENDDATE));
    }

    @Test
    void toRidFormatCollapsesExtensions() {
        // Two extensions of the same rid collapse to one entry; the result is compared as a set,
        // so order does not matter.
        assertEquals(Set.of("123456789012", "210987654321"),
                RidExUtil.toRidFormat(Set.of("12345678901214T", "12345678901214S", "21098765432114T")));
    }

    @Test
    void fifteenCharacterValueIsReturnedUnchanged() {
        // A value that is already 15 characters long comes back as it is, and the 2020 date is
        // ignored.
        assertEquals("12345678901214T", RidExUtil.getRidEx("12345678901214T", calendar("2020-06-01T12:00:00")));
    }

    @Test
    void timeOfDayStaysOnItsDay() {
        String atMidnight = RidExUtil.getRidEx("123456789012", date("2014-01-01T00:00:00"));
        // Local midnight and the last millisecond of that day give the same value, so the code
        // depends only on the calendar day.
        assertEquals("12345678901214B", atMidnight);
        assertEquals("rcp_presc_2014_01", RidExUtil.getTable(atMidnight));
        assertEquals("12345678901214B", RidExUtil.getRidEx("123456789012", date("2014-01-01T23:59:59.999")));
        // In summer time (the tests run in Europe/Brussels) the first hour of the day stays on it too.
        String summerMidnight = RidExUtil.getRidEx("123456789012", date("2014-07-01T00:30:00"));
        assertEquals("1234567890121A6", summerMidnight);
        assertEquals("rcp_presc_2014_07", RidExUtil.getTable(summerMidnight));
    }

    @Test
    void errorPaths() {
        NullPointerException noRid = assertThrows(NullPointerException.class,
                () -> RidExUtil.getRidEx(null, Calendar.getInstance()));
        assertEquals("RidEx cannot be null", noRid.getMessage());
        NullPointerException noDate = assertThrows(NullPointerException.class,
                () -> RidExUtil.getRidEx("123456789012", (Calendar) null));
        assertEquals("creationDate cannot be null", noDate.getMessage());
        // A rid without the three-character extension has no day to read, so both table and
        // date-range lookups reject it.
        assertThrows(IllegalArgumentException.class, () -> RidExUtil.getTable("123456789012"));
        assertThrows(IllegalArgumentException.class, () -> RidExUtil.getBeginAndEndDate("123456789012"));
    }
}
