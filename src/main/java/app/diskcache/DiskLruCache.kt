/*
 * Tracks entries on disk under the cache's monitor. At startup, init rebuilds each key's size from
 * the journal. edit reserves a key, and Editor.finish moves the temp files into place, updates
 * size, rewrites the journal and may launch trim. get pins a key in readers until Snapshot.close,
 * and trim skips any key that is pinned or being edited.
 */
package app.diskcache

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okio.FileSystem
import okio.Path

/**
 * Keeps each entry as [valueCount] files "key.index" in [directory], written through "key.index.tmp"
 * by one editor at a time. The journal holds "appVersion valueCount", then the keys from least to
 * most recently used; a directory written under another first line is emptied. Past [maxSize],
 * the least recently used entries that are not being read or edited go, on the dispatcher.
 */
class DiskLruCache(
  private val directory: Path,
  private val fileSystem: FileSystem,
  dispatcher: CoroutineDispatcher,
  private val maxSize: Long,
  appVersion: Int,
  private val valueCount: Int
) {
  private val journal = directory / "journal"
  private val header = "$appVersion $valueCount"
  /**
   * Access order: each get or put moves a key to the end, so iteration and the journal run from
   * least to most recently used.
   */
  private val sizes = LinkedHashMap<String, Long>(16, 0.75f, true)
  private val editing = HashSet<String>()
  private val readers = HashMap<String, Int>()
  private val scope = CoroutineScope(dispatcher)
  private var size = 0L

  init {
    fileSystem.createDirectories(directory)
    // A missing or empty journal has no matching first line, so the directory is wiped and a fresh
    // journal is written.
    val lines = if (fileSystem.exists(journal)) fileSystem.read(journal) { readUtf8() }.lines() else listOf()
    if (lines.firstOrNull() == header) {
      lines.drop(1).forEach { sizes[it] = sizeOf(it) }
      size = sizes.values.sum()
    } else {
      fileSystem.list(directory).forEach { fileSystem.deleteRecursively(it) }
      writeJournal()
    }
  }

  private fun file(key: String, index: Int) = directory / "$key.$index"

  private fun sizeOf(key: String) =
    (0 until valueCount).sumOf { fileSystem.metadataOrNull(file(key, it))?.size ?: 0L }

  private fun writeJournal() =
    fileSystem.write(journal) { writeUtf8((listOf(header) + sizes.keys).joinToString("\n")) }

  @Synchronized
  fun edit(key: String): Editor? = if (editing.add(key)) Editor(key) else null

  @Synchronized
  fun get(key: String): Snapshot? {
    // This lookup also counts as an access and refreshes the key's recency.
    if (sizes[key] == null) return null
    readers[key] = (readers[key] ?: 0) + 1
    return Snapshot(key)
  }

  @Synchronized
  private fun trim() {
    val iterator = sizes.entries.iterator()
    while (size > maxSize && iterator.hasNext()) {
      val (key, entrySize) = iterator.next()
      // Keys with an open editor or snapshot are skipped, so trim can end with size still above
      // maxSize.
      if (key in editing || key in readers) continue
      iterator.remove()
      size -= entrySize
      for (i in 0 until valueCount) fileSystem.delete(file(key, i))
    }
    writeJournal()
  }

  inner class Editor(private val key: String) {
    private var done = false

    fun source(index: Int): Path = directory / "$key.$index.tmp"

    fun abort() = finish(commit = false)

    /**
     * get returns null here if trim, which may already have run on the dispatcher, removed the
     * entry.
     */
    fun snapshot(): Snapshot? {
      finish(commit = true)
      return get(key)
    }

    private fun finish(commit: Boolean) = synchronized(this@DiskLruCache) {
      // A second abort or snapshot on the same editor throws IllegalStateException.
      check(!done) { "The edit of $key is finished" }
      done = true
      for (i in 0 until valueCount) {
        if (!commit) {
          fileSystem.delete(source(i))
        } else if (fileSystem.exists(source(i))) {
          fileSystem.atomicMove(source(i), file(key, i))
        } else if (!fileSystem.exists(file(key, i))) {
          fileSystem.write(file(key, i)) {}
        }
      }
      editing -= key
      if (commit) {
        val entrySize = sizeOf(key)
        // put returns the previous size: replacing 14 bytes with 20 adds 6, and a new key of 20
        // adds 20.
        size += entrySize - (sizes.put(key, entrySize) ?: 0L)
        writeJournal()
        if (size > maxSize) scope.launch { trim() }
      }
    }
  }

  inner class Snapshot(private val key: String) {
    private var closed = false

    fun source(index: Int): Path = file(key, index)

    fun close() {
      synchronized(this@DiskLruCache) {
        if (closed) return
        closed = true
        val count = readers.getValue(key) - 1
        if (count == 0) readers -= key else readers[key] = count
      }
    }

    fun edit(): Editor? {
      close()
      return edit(key)
    }
  }
}
