// Stand-in for the Flutter engine's MethodCall: a method's name and arguments.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?)
