package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** DateValue: the text forms it reads and writes, calendar days in the device's zone. */
public class DateValueTest {

    private TimeZone saved;

    @Before
    public void zone() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void readsItsFormsAndWritesUtc() {
        DateValue utc = DateValue.parse("2024-03-07T10:00:00Z");
        assertEquals(1709805600L, utc.toLong());
        assertEquals(utc.toLong(), DateValue.parse("2024-03-07T12:00:00+02:00").toLong());
        assertEquals(utc.toLong(), DateValue.parse("2024-03-07 10:00:00").toLong());
        assertEquals(utc.toLong(), DateValue.parse("Thu, 07 Mar 2024 10:00:00 GMT").toLong());
        assertEquals("2024-03-07T10:00:00+0000", utc.ToOTString().value);
        assertEquals(utc.toLong(), DateValue.parse(utc.ToOTString().value).toLong());
        // a date alone is midnight of that day on the device's calendar
        assertEquals(1709787600L, DateValue.parse("2024-03-07").toLong());
        assertEquals(1709787600L, DateValue.parse("03/07/2024").toLong());
        assertNull(DateValue.parse("2024-13-45"));
        assertNull(DateValue.parse("yesterday"));
        assertEquals(0, new DateValue("yesterday").toLong());
    }

    @Test
    public void calendarDaysFollowTheDeviceZone() {
        DateValue lateEvening = DateValue.parse("2024-03-10T03:30:00Z"); // 9 March, 22:30 in New York
        assertEquals(9, lateEvening.getDay());
        assertEquals(3, lateEvening.getMonth());
        DateValue nextMorning = DateValue.parse("2024-03-10T13:00:00Z"); // after the clocks went forward
        assertEquals(1, nextMorning.daysBetween(lateEvening));
        assertEquals(-1, lateEvening.daysBetween(nextMorning));
        assertEquals(1, lateEvening.plusDays(1).daysBetween(lateEvening));
        assertEquals(10, lateEvening.plusDays(1).getDay());
    }

    @Test
    public void lectionaryYearTurnsAtAdvent() {
        // Advent 2023 began on 3 December: year A (0) until then, year B (1) from it.
        assertEquals(0, DateValue.parse("2023-12-02").getLiturgicalKind());
        assertEquals(1, DateValue.parse("2023-12-03").getLiturgicalKind());
        assertEquals(1, DateValue.parse("2024-06-01").getLiturgicalKind());
    }
}
