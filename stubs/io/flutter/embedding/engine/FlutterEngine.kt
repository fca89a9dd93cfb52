// Stand-in for the Flutter engine's FlutterEngine: its plugins, kept by class, and the messenger
// that reaches the Dart side.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val plugins = PluginRegistry()
    val dartExecutor = DartExecutor()

    class PluginRegistry {
        private val plugins = HashMap<Class<*>, FlutterPlugin>()

        fun add(plugin: FlutterPlugin) {
            plugins[plugin.javaClass] = plugin
        }

        fun get(pluginClass: Class<out FlutterPlugin>): FlutterPlugin? = plugins[pluginClass]
    }

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }
}
