/*
 * Converts timestamps between text forms. The parsing methods read an ISO-8601 UTC string with
 * milliseconds and a literal Z, then render it again in a display pattern. The timestamp methods
 * describe now, or a moment shifted back from now. Each parsing method returns "NA" for null input
 * or for text the UTC pattern rejects. Display formatters are built without a zone, so output
 * follows the device's default zone and language, and each call creates its own SimpleDateFormat.
 */
package com.evritix.obd.util.recording

import android.annotation.SuppressLint
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@SuppressLint("SimpleDateFormat")
object DateUtils {
    /**
     * Used only by formatRange. It gives a 12-hour time in the device zone, so 14:05 UTC becomes
     * 07:35 PM where the default zone is five and a half hours ahead.
     */
    @SuppressLint("SimpleDateFormat")
    private fun formatTime(date: String?): String {
        var returnDate = "NA"
        if (date == null)
            return "NA"
        try {
            // The quoted 'Z' is matched as a plain letter, not an offset, so the setTimeZone call
            // on the next line makes the parser read the digits as UTC. Input without the .SSS
            // milliseconds part fails to parse and yields NA.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale("en"))
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"))
            val parsed = formatter.parse(date)
            returnDate = SimpleDateFormat("hh:mm a").format(parsed)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return returnDate
    }

    @SuppressLint("SimpleDateFormat")
    fun formatFullDateTime(date: String?): String {
        var returnDate = "NA"
        if (date == null)
            return "NA"
        try {
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale("en"))
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"))
            val parsed = formatter.parse(date)
            // MMM is a short month name in the device language, so this text differs between
            // locales.
            returnDate = SimpleDateFormat("MMM-dd-yyyy hh:mm:ss a").format(parsed)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return returnDate
    }

    @SuppressLint("SimpleDateFormat")
    fun formatDay(date: String?): String {
        var returnDate = "NA"
        if (date == null)
            return "NA"
        try {
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale("en"))
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"))
            val parsed = formatter.parse(date)
            // The two-digit day is taken in the device zone, so near midnight UTC it can differ
            // from the day written in the input.
            returnDate = SimpleDateFormat("dd").format(parsed)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return returnDate
    }

    /**
     * Each end is formatted on its own, so one null or unparseable end gives a mixed result such
     * as (02:05 PM - NA).
     */
    fun formatRange(date1: String?, date2: String?): String {
        return "(" + formatTime(date1) + " - " + formatTime(date2) + ")"
    }

    @SuppressLint("SimpleDateFormat")
    fun formatMonthYear(date: String?): String {
        var returnDate = "NA"
        if (date == null)
            return "NA"
        try {
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale("en"))
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"))
            val parsed = formatter.parse(date)
            returnDate = SimpleDateFormat("MMM, yyyy").format(parsed)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return returnDate
    }

    @SuppressLint("SimpleDateFormat")
    fun formatDateTimeShort(date: String?): String {
        var returnDate = "NA"
        if (date == null)
            return "NA"
        try {
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale("en"))
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"))
            val parsed = formatter.parse(date)
            returnDate = SimpleDateFormat("yyyy-MM-dd hh:mm a").format(parsed)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return returnDate
    }

    fun formatMonthDayTime(date: String?): String {
        var returnDate = "NA"
        if (date == null)
            return "NA"
        try {
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale("en"))
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"))
            val parsed = formatter.parse(date)
            returnDate = SimpleDateFormat("MMM dd hh:mm a, yyyy").format(parsed)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return returnDate
    }

    @SuppressLint("SimpleDateFormat")
    fun formatDateWithSeconds(date: String?): String {
        var returnDate = "NA"
        if (date == null)
            return "NA"
        try {
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale("en"))
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"))
            val parsed = formatter.parse(date)
            returnDate = SimpleDateFormat("MMM dd, yyyy, hh:mm:ss a").format(parsed)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return returnDate
    }

    @SuppressLint("SimpleDateFormat")
    fun currentTimestamp(): String {
        // Any exception here yields "NA" instead of propagating.
        return try {
            val currentTime = Date()
            val cal = Calendar.getInstance()
            val tz = TimeZone.getDefault()
            cal.timeZone = TimeZone.getTimeZone(tz.displayName)
            cal.time = currentTime
            // The unquoted Z writes a numeric offset such as +0530, not the literal letter Z that
            // the parsing methods above expect.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
            val time = cal.time
            sdf.format(time)
        } catch (e: Exception) {
            "NA"
        }

    }

    /**
     * Calendar.add counts from the current year, so an offset of -1 returns last year's number and
     * 0 returns this year's.
     */
    fun yearOffset(offset: Int): Int {
        val cal = Calendar.getInstance()
        cal.add(Calendar.YEAR, offset)
        return cal.get(Calendar.YEAR)
    }

    fun lastMonthTimestamp(): String {
        return try {
            val cal = Calendar.getInstance()
            val tz = TimeZone.getDefault()
            cal.timeZone = TimeZone.getTimeZone(tz.displayName)
            // Calendar.add clamps the day to the length of the target month, so stepping back from
            // day 31 into a 30-day month lands on day 30.
            cal.add(Calendar.MONTH, -1)
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            val time = cal.getTime()
            sdf.format(time)
        } catch (e: Exception) {
            "NA"
        }

    }

    fun yesterdayTimestamp(): String {
        return try {
            val cal = Calendar.getInstance()
            val tz = TimeZone.getDefault()
            cal.timeZone = TimeZone.getTimeZone(tz.displayName)
            // Subtracting a day carries into the previous month or year when needed, and the time
            // of day is kept.
            cal.add(Calendar.DAY_OF_MONTH, -1)

            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            val time = cal.getTime()
            sdf.format(time)
        } catch (e: Exception) {
            "NA"
        }

    }

    fun lastWeekTimestamp(): String {
        return try {
            val cal = Calendar.getInstance()
            val tz = TimeZone.getDefault()
            cal.timeZone = TimeZone.getTimeZone(tz.displayName)
            cal.add(Calendar.WEEK_OF_YEAR, -1)
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            val time = cal.getTime()
            sdf.format(time)
        } catch (e: Exception) {
            "NA"
        }

    }

    /**
     * Subtracting whole hours from total minutes gives minutes modulo 60, and seconds are reduced
     * the same way, so hours are dropped. For example, 3,725,000 ms (1 h 2 min 5 s) prints 02:05.
     */
    @SuppressLint("DefaultLocale")
    fun formatDuration(time: Long) = String.format(
        "%02d:%02d",
        TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(
            TimeUnit.MILLISECONDS.toHours(time)
        ),
        TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(
            TimeUnit.MILLISECONDS.toMinutes(
                time
            )
        )
    )
}
