/*
 * Compares two epoch-millisecond timestamps by calendar day, using a Calendar in the default time
 * zone.
 */
package com.syvovan.commonlib.util.time

import java.util.Calendar
import java.util.Date

/**
 * 对时间操作的工具类
 */
class TimeUtil {
    companion object {
        /**
         * 判断两个时间戳是否是一天
         *
         * @param one first
         * @param two second
         * @return same day ? true:false
         */
        fun judgeIsSameDay(one: Long, two: Long): Boolean {
            val firstDay = Calendar.getInstance()
            firstDay.time = Date(one)
            val secondDay = Calendar.getInstance()
            secondDay.time = Date(two)
            // All of year, month and day of month must match, so 23:59 and 00:01 the next day
            // differ even though they are two minutes apart.
            return firstDay.get(Calendar.YEAR) == secondDay.get(Calendar.YEAR) && firstDay.get(Calendar.MONTH) == secondDay.get(Calendar.MONTH) && firstDay.get(Calendar.DAY_OF_MONTH) == secondDay.get(Calendar.DAY_OF_MONTH)
        }
    }

}
