/*
 * Turns tilde colour codes into libGDX markup colour tags, so "~rHi" becomes "[#ff4444]Hi", and
 * escapes each literal bracket as "[[" so it is not read as a tag.
 */
package com.rennevio.multiworlds.util

fun String.toColoredText(): String {
    val input = this
    val result = StringBuilder()
    var i = 0
    while (i < input.length) {
        if (input[i] == '~') {
            i++
            if (i == input.length) break
            when (input[i]) {
                'r' -> result.append("[#ff4444]")
                'o' -> result.append("[#ff9933]")
                'y' -> result.append("[#ffff33]")
                'g' -> result.append("[#44ff44]")
                'c' -> result.append("[#33ffff]")
                'b' -> result.append("[#6666ff]")
                'p' -> result.append("[#9900ff]")
                'm' -> result.append("[#ff33ff]")
                'w' -> result.append("[#ffffff]")
                '0' -> result.append("[#dddddd]")
                '1' -> result.append("[#bbbbbb]")
                '2' -> result.append("[#999999]")
                '3' -> result.append("[#000000]")
                '4' -> result.append("[#ffddee]")
                '5' -> result.append("[#faf0dc]")
                '~' -> result.append("~")
                else -> {
                    // For an unknown code, "[]" pops back to the previous colour, and stepping
                    // back lets the code character print as text, so "~xA" gives "[]xA".
                    result.append("[]")
                    i--
                }
            }
        } else if (input[i] == '[') {
            result.append("[[")
        } else {
            result.append(input[i])
        }
        i++
    }
    return result.toString()
}
