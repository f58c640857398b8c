package com.app.client996.utils.extensions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The server sends ISO dates ("2021-06-24T10:15:30.123+06:00") or plain days ("2021-06-24"); the
 * clock time is shown as the server wrote it. Text that is not such a date is shown unchanged.
 */
private fun parseServerDate(text: String, pattern: String): Date? = try {
    SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(text)
} catch (e: ParseException) {
    null
}

/**
 * Date and time, e.g. "24.06.2021 10:15".
 */
fun formatDate(date: String): String {
    parseServerDate(date, "yyyy-MM-dd'T'HH:mm")?.let {
        return SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(it)
    }
    return date.formatDate2()
}

@JvmName("formatDateOf")
fun String.formatDate(): String = formatDate(this)

/**
 * The day alone, e.g. "24.06.2021"; an absent date shows as "".
 */
fun String?.formatDate2(): String {
    if (this == null) return ""
    val date = parseServerDate(this, "yyyy-MM-dd") ?: return this
    return SimpleDateFormat("dd.MM.yyyy", Locale.US).format(date)
}

/**
 * Today, e.g. "24.06.2021".
 */
fun formatDateMain(): String = SimpleDateFormat("dd.MM.yyyy", Locale.US).format(Date())
