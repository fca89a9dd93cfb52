package nativead

import io.flutter.embedding.engine.FlutterEngine

/** Holds the engine that MainActivity configured, so the services can reach the Dart side. */
object FlutterEngineHolder {
    private var engine: FlutterEngine? = null

    fun setEngine(engine: FlutterEngine) {
        this.engine = engine
    }

    fun getEngine(): FlutterEngine? = engine
}
