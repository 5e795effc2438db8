/* Stand-in for the Flutter engine's method call (not in this repository): a method name and its arguments. */
package app.clash.bridge

class BridgeCall(@JvmField val method: String, @JvmField val arguments: Any?)
