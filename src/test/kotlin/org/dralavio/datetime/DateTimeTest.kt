/*
 * Checks a calendar wrapper over java.util.Calendar and flows that walk time ranges. Monthly,
 * hourly and minute flows yield start-end pairs, and datetimeFlow yields single times.
 */
package org.dralavio.datetime

import com.daltevex.plot.guide.CPCalendar
import java.util.Calendar
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class DateTimeTest {

    private fun at(text: String) = LocalDateTime.parse(text)

    @Test
    fun calendarSetsAddsAndConvertsInstants() {
        // The calendar is set in UTC so the instant matches the fields.
        val calendar = CPCalendar(Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")))
        calendar.setAll(2024, CPCalendar.JANUARY, 31, 10, 15, 30)
        // Clears the milliseconds so the instant falls on a whole second.
        calendar.set(CPCalendar.MILLISECOND, 0)
        assertEquals(Instant.parse("2024-01-31T10:15:30Z"), calendar.getTime())
        // Adding a month to 31 January 2024 clamps to 29 February, as 2024 is a leap year.
        calendar.add(CPCalendar.MONTH, 1)
        assertEquals(29, calendar.get(CPCalendar.DATE))
        assertEquals(CPCalendar.FEBRUARY, calendar.get(CPCalendar.MONTH))
        calendar.clear(CPCalendar.MINUTE)
        assertEquals(0, calendar.get(CPCalendar.MINUTE))
        calendar.setTime(Instant.parse("2023-07-04T05:06:07.008Z"))
        assertEquals(listOf(2023, CPCalendar.JULY, 4, 5, 6, 7, 8), listOf(CPCalendar.YEAR, CPCalendar.MONTH, CPCalendar.DATE,
            CPCalendar.HOUR_OF_DAY, CPCalendar.MINUTE, CPCalendar.SECOND, CPCalendar.MILLISECOND).map { calendar.get(it) })
    }

    @Test
    fun monthlyFlowGivesThePartialMonthThenWholeMonthsBack() = runBlocking<Unit> {
        // Backward from 17 May 10:00: first the partial month from 1 May up to the start, then
        // whole months down to the one that starts on the end date.
        assertEquals(listOf(at("2024-05-01T00:00") to at("2024-05-17T10:00"), at("2024-04-01T00:00") to at("2024-05-01T00:00"),
            at("2024-03-01T00:00") to at("2024-04-01T00:00"), at("2024-02-01T00:00") to at("2024-03-01T00:00")),
            monthlyFlow(at("2024-05-17T10:00"), at("2024-02-01T00:00")).toList())
        // Starting exactly on a month boundary, the first pair is the whole previous month.
        assertEquals(at("2024-04-01T00:00") to at("2024-05-01T00:00"), monthlyFlow(at("2024-05-01T00:00")).first())
        // An end after the start is not supported for monthly flows.
        assertFailsWith<UnsupportedOperationException> { monthlyFlow(at("2024-01-01T00:00"), at("2024-02-01T00:00")).toList() }
    }

    @Test
    fun hourlyFlowWalksForwardAndBackward() = runBlocking<Unit> {
        // Forward: a partial first hour, then whole hours up to the one that starts at the end.
        assertEquals(listOf(at("2020-01-01T10:30") to at("2020-01-01T11:00"), at("2020-01-01T11:00") to at("2020-01-01T12:00"),
            at("2020-01-01T12:00") to at("2020-01-01T13:00"), at("2020-01-01T13:00") to at("2020-01-01T14:00")),
            hourlyFlow(at("2020-01-01T10:30"), at("2020-01-01T13:00")).toList())
        // Backward from 13:30, the first pair runs from 12:00 to the start, then whole hours go
        // back to the end.
        assertEquals(listOf(at("2020-01-01T12:00") to at("2020-01-01T13:30"), at("2020-01-01T11:00") to at("2020-01-01T12:00")),
            hourlyFlow(at("2020-01-01T13:30"), at("2020-01-01T11:00")).toList())
        // hours are read in the given zone: 10 hours past UTC now is already past in UTC+14
        val start = Clock.System.now().toLocalDateTime(TimeZone.UTC) + 10.hours
        // withTimeout fails the test if the flow waits for the start instead of yielding it at
        // once.
        assertEquals(start to start.beginningOfHour() + 1.hours, withTimeout(5.seconds) { hourlyFlow(start, timeZone = TimeZone.of("UTC+14")).first() })
    }

    @Test
    fun minutesAndDatetimeFlowsAdvance() = runBlocking<Unit> {
        assertEquals(listOf(at("2020-01-01T10:03:20") to at("2020-01-01T10:13"), at("2020-01-01T10:13") to at("2020-01-01T10:23"),
            at("2020-01-01T10:23") to at("2020-01-01T10:33")),
            minutesFlow(at("2020-01-01T10:03:20"), 10.minutes).take(3).toList())
        // Given a date, the flow yields the start of each month from that date up to the start's
        // month.
        assertEquals(listOf("2024-02-01T00:00", "2024-03-01T00:00", "2024-04-01T00:00", "2024-05-01T00:00").map { at(it) },
            datetimeFlow(at("2024-05-17T10:00"), LocalDate(2024, 2, 1)).take(4).toList())
        // Without a date, the first value is 1 May 2022, two years before the start's month.
        assertEquals(at("2022-05-01T00:00"), datetimeFlow(at("2024-05-17T10:00")).first())
        // the live hours are UTC whatever the machine's zone, so none comes before the next UTC hour
        val zone = java.util.TimeZone.getDefault()
        // The default zone is set far from UTC and restored in finally, so other tests keep the
        // machine's zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT-12"))
        try {
            val now = Clock.System.now().toLocalDateTime(TimeZone.UTC)
            // drop(1) skips the first value. Null means no later value came within a second, which
            // also passes.
            val hour = withTimeoutOrNull(1.seconds) { datetimeFlow(now, now.date).drop(1).first() }
            assertTrue(hour == null || hour > now, "$hour before $now")
        } finally {
            java.util.TimeZone.setDefault(zone)
        }
    }
}
