// Stand-in for the Flutter engine's FlutterPlugin: what an engine's plugin registry holds.
package io.flutter.embedding.engine.plugins

interface FlutterPlugin
