/*
 * Parses date strings in fixed patterns and formats dates and timestamps, including relative text
 * such as minutes, hours or days ago for recent times. All string parsing goes through the private
 * string2Date, which uses two SimpleDateFormat objects built once in init and shared by every
 * caller. The formatting methods instead build a new SimpleDateFormat on each call, all with the
 * default locale passed explicitly except formatDateTime. formatFriendly chains parsing, the
 * millisecond unit constants and formatDateTime to choose its text.
 */
package com.nornezo.quyue.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    const val DF_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss"
    const val DF_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm"
    const val DF_YYYY_MM_DD = "yyyy-MM-dd"
    const val DFYYYYMMDD_GB = "yyyy年MM月dd日"
    const val DFMMDD_GB = "MM月dd日"
    private val YYYYMMDD_FORMAT: SimpleDateFormat
    private val YYYYMMDDHHMMSS_FORMAT: SimpleDateFormat

    // 毫秒
    private val MINUTE = (60 * 1000).toLong()
    /**
     * Each unit builds on the previous one: HOUR is 3,600,000, DAY 86,400,000, MONTH a fixed 31
     * days and YEAR 12 such months, 372 days.
     */
    private val HOUR = 60 * MINUTE
    private val DAY = 24 * HOUR
    private val MONTH = 31 * DAY
    private val YEAR = 12 * MONTH

    /**
     * Both parsing formats are created once, when the object is first used, and every string2Date
     * call reuses them.
     */
    init {
        YYYYMMDD_FORMAT = SimpleDateFormat(DF_YYYY_MM_DD, Locale.getDefault())
        YYYYMMDDHHMMSS_FORMAT = SimpleDateFormat(DF_YYYY_MM_DD_HH_MM_SS, Locale.getDefault())
    }

    /**
     * 将日期字符串转化为日期。失败返回null。
     *
     * @param time
     * 待转换的日期字符串
     */
    fun string2Date(time: String?): Date? {
        // Needs the full date-and-time pattern; a date-only string fails to parse and gives null.
        return string2Date(time, YYYYMMDDHHMMSS_FORMAT)
    }

    /**
     * 日期转换函数
     *
     * @param time
     */
    private fun string2Date(time: String?, simpleDateFormat: SimpleDateFormat): Date? {
        // Returns null when the text is null or does not match the pattern. The ParseException is
        // only printed.
        var date: Date? = null
        try {
            date = time?.let { simpleDateFormat.parse(it) }
        } catch (exp: ParseException) {
            exp.printStackTrace()
        }

        return date
    }

    /**
     * 将日期时间戳转化为文本
     *
     * @param dateL
     * 待转换的long日期
     */
    fun formatDateTime(dateL: Long): String {
        // Formats the millisecond timestamp as yyyy-MM-dd in the default time zone.
        return SimpleDateFormat(DF_YYYY_MM_DD).format(Date(dateL))
    }

    /**
     * 将日期字符串转换为相对当前时间的友好文本，超过一个月时返回 yyyy-MM-dd
     *
     * @param time
     */
    fun formatFriendly(time: String?): String? {

        // Null input gives null, and so does a string that does not parse.
        if (time == null) {
            return null
        }
        val date = string2Date(time)
        if (date != null) {
            // A time in the future gives a negative diff, fails every check below and yields "刚刚"
            // (just now).
            val diff = Date().time - date.time
            var r: Long

            // The YEAR and MONTH checks both return the same yyyy-MM-dd text, so anything older
            // than 31 days shows as a plain date.
            if (diff > YEAR) {
                return formatDateTime(date.time)
            }

            if (diff > MONTH) {
                return formatDateTime(date.time)
            }

            // Strictly greater than: a 50-hour diff gives 50/24 = 2, "2天前", but exactly 24 hours
            // falls through and gives "24个小时前".
            if (diff > DAY) {
                r = diff / DAY
                return "" + r + "天前"
            }

            if (diff > HOUR) {
                r = diff / HOUR
                return r.toString() + "个小时前"
            }

            // A 90-second diff gives "1分钟前"; exactly 60 seconds or less gives "刚刚".
            if (diff > MINUTE) {
                r = diff / MINUTE
                return r.toString() + "分钟前"
            }

            return "刚刚"
        }
        return null
    }

    /**
     * 将日期字符串转化为日期。失败返回null。
     *
     * @param sformat
     * 待转换的日期字符串
     */
    fun string2DateYYYYMMDD(sformat: String?): Date? {
        // Parsing stops after the date, so a full date-time string also parses with its time part
        // ignored.
        return string2Date(sformat, YYYYMMDD_FORMAT)
    }

    /**
     * 将日期格式化成友好的字符串：yyyy年MM月dd日
     *
     * @param sformat
     */
    fun getDateMMDD(sformat: String?): String {
        // Parsed with the full yyyy-MM-dd HH:mm:ss pattern; a date-only or null string gives "".
        val data = string2Date(sformat) ?: return ""
        return SimpleDateFormat(DFYYYYMMDD_GB, Locale.getDefault()).format(data)
    }

    /**
     * 将日期格式化成友好的字符串：MM月dd日
     *
     * @param currentTime
     */
    fun getDateMMDD(currentTime: Date?): String {
        // Only month and day are kept, for example "03月07日".
        return SimpleDateFormat(DFMMDD_GB, Locale.getDefault()).format(currentTime)
    }

    /**
     * 将日期格式化成友好的字符串：yyyy-MM-dd
     *
     * @param currentTime
     */
    fun getDateYYYYMMDD(currentTime: Date?): String {
        return SimpleDateFormat(DF_YYYY_MM_DD, Locale.getDefault()).format(currentTime)
    }

    /**
     * 将日期格式化成友好的字符串：yyyy-MM-dd HH:mm:ss
     *
     * @param currentTime
     */
    fun getDateYYYYMMDDHHMMSS(currentTime: Date?): String {
        return SimpleDateFormat(DF_YYYY_MM_DD_HH_MM_SS, Locale.getDefault()).format(currentTime)
    }

    /**
     * 将yyyy-MM-dd转换成需要的日期 格式化成友好的字符串：MM月dd日，失败返回空字符串
     *
     * @param sformat
     */
    fun getYYYYMMDD_MMDD(sformat: String?): String {

        // Any exception while parsing or formatting is swallowed and "" is returned.
        try {
            val date = string2DateYYYYMMDD(sformat)
            return SimpleDateFormat(DFMMDD_GB, Locale.getDefault()).format(date)
        } catch (e: Exception) {
        }

        return ""
    }


}
