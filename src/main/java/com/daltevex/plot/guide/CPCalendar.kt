/*
 * Wraps a java.util.Calendar so that times can be read and set as kotlin.time.Instant values.
 * Every method forwards to the wrapped Calendar. The companion re-exports Calendar's field and
 * month constants for callers.
 */
package com.daltevex.plot.guide

import java.util.Calendar
import java.util.Date
import kotlin.time.Instant

class CPCalendar(private val calendar: Calendar) {

    fun get(field: Int): Int {
        return calendar.get(field)
    }

    fun setAll(years: Int, months: Int, days: Int, hours: Int, minutes: Int, seconds: Int) {
        // Months are zero-based as in Calendar, so MARCH (2) is the third month. This call leaves
        // milliseconds unchanged.
        calendar.set(years, months, days, hours, minutes, seconds)
    }

    fun getTime(): Instant? {
        return Instant.fromEpochMilliseconds(calendar.time.time)
    }

    fun setTime(date: Instant?) {
        // Converts through epoch milliseconds, so any sub-millisecond part of the Instant is
        // dropped. A null argument throws NullPointerException.
        calendar.time = Date(date!!.toEpochMilliseconds())
    }

    fun set(field: Int, value: Int) {
        calendar.set(field, value)
    }

    fun clear(field: Int) {
        calendar.clear(field)
    }

    fun add(field: Int, multiple: Int) {
        // Overflow carries into larger fields, so adding 2 to MONTH in November gives January of
        // the next year.
        calendar.add(field, multiple)
    }

    companion object {
        const val YEAR = Calendar.YEAR
        const val MONTH = Calendar.MONTH
        const val DATE = Calendar.DATE
        const val HOUR_OF_DAY = Calendar.HOUR_OF_DAY
        const val MINUTE = Calendar.MINUTE
        const val SECOND = Calendar.SECOND
        const val MILLISECOND = Calendar.MILLISECOND
        const val JANUARY = Calendar.JANUARY
        const val FEBRUARY = Calendar.FEBRUARY
        const val MARCH = Calendar.MARCH
        const val APRIL = Calendar.APRIL
        const val MAY = Calendar.MAY
        const val JUNE = Calendar.JUNE
        const val JULY = Calendar.JULY
        const val AUGUST = Calendar.AUGUST
        const val SEPTEMBER = Calendar.SEPTEMBER
        const val OCTOBER = Calendar.OCTOBER
        const val NOVEMBER = Calendar.NOVEMBER
        const val DECEMBER = Calendar.DECEMBER
    }


}
