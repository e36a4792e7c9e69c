/*
 * Adds to kotlinx-datetime's local dates and times a copy with changed fields, truncation to the
 * hour or the month, and arithmetic with date periods and durations. copy rebuilds the value
 * through the constructor, so an impossible result such as April 31 throws. Date periods move only
 * the date and keep the clock time, while durations are added on the UTC time line.
 */
package org.dralavio.datetime

import kotlin.time.Duration
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.minus
import kotlinx.datetime.number
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

fun LocalDate.copy(year: Int = this.year, month: Int = this.month.number, day: Int = this.day): LocalDate =
    LocalDate(year, month, day)

fun LocalDateTime.copy(year: Int = this.year, month: Int = this.month.number, day: Int = this.day,
                       hour: Int = this.hour, minute: Int = this.minute, second: Int = this.second,
                       nanosecond: Int = this.nanosecond): LocalDateTime =
    LocalDateTime(year, month, day, hour, minute, second, nanosecond)

/**
 * Keeps the date and the hour: 10:15:30 becomes 10:00:00.
 */
fun LocalDateTime.beginningOfHour(): LocalDateTime = copy(minute = 0, second = 0, nanosecond = 0)

fun LocalDateTime.beginningOfMonth(): LocalDateTime = copy(day = 1, hour = 0, minute = 0, second = 0, nanosecond = 0)

/**
 * Follows kotlinx-datetime's date rules, so January 31 plus one month gives the last day of
 * February, at the same time of day.
 */
operator fun LocalDateTime.plus(period: DatePeriod): LocalDateTime = date.plus(period).atTime(time)

operator fun LocalDateTime.minus(period: DatePeriod): LocalDateTime = date.minus(period).atTime(time)

/**
 * Adds the duration on the UTC time line, where every day has 24 hours.
 */
operator fun LocalDateTime.plus(duration: Duration): LocalDateTime =
    (toInstant(TimeZone.UTC) + duration).toLocalDateTime(TimeZone.UTC)

/**
 * Negates the duration and adds it, so the UTC rule still applies: 01:00 minus two hours gives
 * 23:00 on the day before.
 */
operator fun LocalDateTime.minus(duration: Duration): LocalDateTime = plus(-duration)
