package app.diskcache

import okio.Path

/** A cache of entries in [directory], each a data and a metadata file. */
interface Cache {
  val directory: Path

  /** An editor on the entry of [key], or null while another editor is open on it. */
  fun edit(key: String): Editor?

  /** The committed entry of [key], or null. */
  fun get(key: String): Snapshot?

  interface Editor {
    val data: Path
    val metadata: Path

    fun abort()

    /** Commits the edit and returns the entry. */
    fun snapshot(): Snapshot?
  }

  interface Snapshot {
    val data: Path
    val metadata: Path

    fun close()

    /** Closes this snapshot and opens an editor on its entry. */
    fun edit(): Editor?
  }
}
