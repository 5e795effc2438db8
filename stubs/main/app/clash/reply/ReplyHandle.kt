/* Stand-in for the Flutter engine's reply to a method call (not in this repository). */
package app.clash.reply

interface ReplyHandle {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)
}
