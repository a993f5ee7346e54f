/*
 * Formats a count of seconds as text by dividing down through minutes, hours and days and
 * returning at the first zero unit; for example, 3725 gives "1 hours, 2 minutes and 5 seconds".
 */
package com.rennevio.multiworlds.util

fun secondsToString(totalSeconds: Long): String {
    // Turn into a readable string of days, hours, minutes and seconds
    var seconds = totalSeconds
    var minutes = seconds / 60
    seconds %= 60
    if (minutes == 0L){
        return "$seconds seconds"
    }
    var hours = minutes / 60
    minutes %= 60
    if (hours == 0L) {
        return "$minutes minutes and $seconds seconds"
    }
    val days = hours / 24
    hours %= 24
    if (days == 0L){
        return "$hours hours, $minutes minutes and $seconds seconds"
    }
    return "$days days ${hours}:${minutes}:$seconds";
}
