package app.diskcache

import D8.J_2
import n9.A_2
import n9.f_2
import n9.j_2

class DiskCache(
  val maxSize: Long,
  val fileSystem: A_2,
  override val directory: j_2,
  dispatcher: J_2
) : Cache {

  private val cache: DiskLruCache

  init {
    cache = DiskLruCache(
      directory = directory,
      fileSystem = fileSystem,
      dispatcher = dispatcher,
      maxSize = maxSize,
      appVersion = 1,
      valueCount = ENTRIES
    )
  }

  // Turns the caller's key into the key used by the underlying cache.
  private fun keyFor(key: String): String = f_2.d.d(key).x().j()

  /**
   * A null from the underlying cache is passed through unwrapped, so callers get no editor for
   * that key.
   */
  override fun edit(key: String): Cache.Editor? = cache.edit(keyFor(key))?.let { Editor(it) }

  override fun get(key: String): Cache.Snapshot? = cache.get(keyFor(key))?.let { Snapshot(it) }

  private class Editor(private val editor: DiskLruCache.Editor) : Cache.Editor {
    override val data: A_2
      get() = editor.source(DATA_INDEX)

    override val metadata: A_2
      get() = editor.source(METADATA_INDEX)

    override fun abort() = editor.abort()

    /**
     * The snapshot is rewrapped only when present; null stays null.
     */
    override fun snapshot(): Snapshot? = editor.snapshot()?.let { Snapshot(it) }
  }

  private class Snapshot(private val snapshot: DiskLruCache.Snapshot) : Cache.Snapshot {
    override val data: A_2
      get() = snapshot.source(DATA_INDEX)

    override val metadata: A_2
      get() = snapshot.source(METADATA_INDEX)

    override fun close() = snapshot.close()

    override fun edit(): Editor? = snapshot.edit()?.let { Editor(it) }
  }

  companion object {
    private const val METADATA_INDEX = 0
    private const val DATA_INDEX = 1
    /**
     * Each entry stores exactly this many values, so METADATA_INDEX and DATA_INDEX must stay
     * distinct and below it.
     */
    private const val ENTRIES = 2
  }
}
