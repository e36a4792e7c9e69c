package org.dralavio.datetime

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.offsetAt
import kotlinx.datetime.toInstant

/**
 * A local date and time in a time zone.
 */
data class DateTimeTz(val dateTime: LocalDateTime, val timeZone: TimeZone) {

    /**
     * ISO 8601 with the zone's offset at that time, such as 2024-05-17T10:15+02:00, or Z for UTC.
     */
    fun toISOString(): String = "$dateTime${timeZone.offsetAt(dateTime.toInstant(timeZone))}"
}
