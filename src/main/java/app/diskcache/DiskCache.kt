/*
 * Wraps a DiskLruCache behind the Cache interface, with each entry holding two files: metadata at
 * index 0 and data at index 1. Every caller key is hashed to a 64-character SHA-256 hex string
 * before it reaches the underlying cache, so any string maps to a fixed-length name. Editor and
 * Snapshot only delegate to the wrapped objects and rewrap what they return, so a snapshot can
 * open an editor and an editor can yield a snapshot.
 */
package app.diskcache

import kotlinx.coroutines.CoroutineDispatcher
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path

class DiskCache(
  val maxSize: Long,
  val fileSystem: FileSystem,
  override val directory: Path,
  dispatcher: CoroutineDispatcher
) : Cache {

  private val cache: DiskLruCache

  init {
    // valueCount must equal ENTRIES (2) so that both METADATA_INDEX and DATA_INDEX address a slot
    // in each entry.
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
  private fun keyFor(key: String): String = key.encodeUtf8().sha256().hex()

  /**
   * Null whenever the underlying cache returns no editor for the hashed key.
   */
  override fun edit(key: String): Cache.Editor? = cache.edit(keyFor(key))?.let { Editor(it) }

  override fun get(key: String): Cache.Snapshot? = cache.get(keyFor(key))?.let { Snapshot(it) }

  private class Editor(private val editor: DiskLruCache.Editor) : Cache.Editor {
    override val data: Path
      get() = editor.source(DATA_INDEX)

    override val metadata: Path
      get() = editor.source(METADATA_INDEX)

    override fun abort() = editor.abort()

    override fun snapshot(): Snapshot? = editor.snapshot()?.let { Snapshot(it) }
  }

  private class Snapshot(private val snapshot: DiskLruCache.Snapshot) : Cache.Snapshot {
    override val data: Path
      get() = snapshot.source(DATA_INDEX)

    override val metadata: Path
      get() = snapshot.source(METADATA_INDEX)

    override fun close() = snapshot.close()

    override fun edit(): Editor? = snapshot.edit()?.let { Editor(it) }
  }

  companion object {
    private const val METADATA_INDEX = 0
    private const val DATA_INDEX = 1
    private const val ENTRIES = 2
  }
}
