/*
 * Builds cold flows of time points and time windows. datetimeFlow first replays month starts, then
 * ticks each whole hour. minutesFlow and hourlyFlow wait until each window's end before emitting
 * it, so they keep pace with the wall clock. monthlyFlow emits past months at once, newest first.
 */
package org.dralavio.datetime

import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

fun datetimeFlow(now: LocalDateTime = Clock.System.now().toLocalDateTime(TimeZone.UTC), start: LocalDate = now.date.minus(
    DatePeriod(years = 2)
).copy(day = 1)
): Flow<LocalDateTime> = flow {
    // Backlog of month-start midnights, up to and including the current month's first day, emitted
    // without waiting.
    generateSequence(start) { it.plus(DatePeriod(months = 1)) }
        .takeWhile { it<=now.date.copy(day = 1) }
        .forEach {
            this.emit(it.atTime(0,0))
        }
    while(true){
        val now= Clock.System.now().toLocalDateTime(TimeZone.UTC)
        // Truncates to the hour and adds one, so 14:37:12 gives 15:00:00; if that moment has
        // passed, the delay is negative and returns at once.
        val nextHour= now.copy(minute = 0,second = 0,nanosecond = 0).toInstant(TimeZone.UTC)+1.hours
        delay((nextHour-Clock.System.now()).inWholeMilliseconds)
        this.emit(nextHour.toLocalDateTime(TimeZone.UTC))
    }
}
fun minutesFlow(start: LocalDateTime = Clock.System.now().toLocalDateTime(TimeZone.UTC), duration: Duration= 10.minutes,timeZone: TimeZone= TimeZone.UTC): Flow<Pair<LocalDateTime,LocalDateTime>> = flow {
    var nextStart= start
    while(true){
        // Only the end is truncated to the minute, so a start of 10:03:45 with 10 minutes yields
        // the pair (10:03:45, 10:13). Later windows start on whole minutes.
        val nextEnd= nextStart.copy(second = 0,nanosecond = 0).toInstant(timeZone)+duration
        delay((nextEnd-Clock.System.now()).inWholeMilliseconds)
        this.emit(nextStart to nextEnd.toLocalDateTime(timeZone))
        nextStart= nextEnd.toLocalDateTime(timeZone)
    }
}
fun hourlyFlow(start: LocalDateTime = Clock.System.now().toLocalDateTime(TimeZone.UTC), end: LocalDateTime?=null, lag: Long = 0L,timeZone: TimeZone= TimeZone.UTC): Flow<Pair<LocalDateTime,LocalDateTime>> = flow {
    var nextStart= start
    val duration= 1.hours
    // an end at or before start walks backwards in time
    while((end==null) || (((nextStart<=end && end >start) || (nextStart>end && end<=start)))){
        // Backward boundaries already lie in the past, so only lag delays those emissions, and
        // pairs are still ordered earlier to later.
        val nextEnd= if (end!=null && end<=start) nextStart.beginningOfHour().minus(duration) else nextStart.beginningOfHour().plus(duration)
        delay((nextEnd.toInstant(timeZone)-Clock.System.now()).inWholeMilliseconds+lag)
        if (end!=null && end<=start){
            this.emit(nextEnd to nextStart)

        }else{
        this.emit(nextStart to nextEnd)}
        nextStart= nextEnd
    }
}
fun monthlyFlow(start: LocalDateTime = Clock.System.now().toLocalDateTime(TimeZone.UTC), end: LocalDateTime = start.date.minus(
    DatePeriod(years = 2)
).copy(day = 1).atTime(0,0)): Flow<Pair<LocalDateTime,LocalDateTime>> = flow {
    // A start equal to end yields at most the partial current month.
    if (start<end) throw UnsupportedOperationException("From the past to now is not supported yet")
    val now= start.beginningOfMonth()
    if (now<start){
        this.emit(now to start)
    }
    // Stops once a month start falls before end, so the month containing a mid-month end is left
    // out.
    start.beginningOfMonth().minus(DatePeriod(months = 1)).let { generateSequence(it) { it.minus(
        DatePeriod(months = 1)
    ) } }.takeWhile { it >=end }
        .forEach {
            this.emit(it to it.plus(DatePeriod(months = 1)))
        }
}
