/*
 * Exercises a DiskCache through the Cache interface over a temporary folder: writing and
 * reopening, exclusive editing with abort, and eviction past maxSize. Dispatchers.Unconfined
 * starts any launched work at once in the calling thread.
 */
package app.diskcache

import kotlinx.coroutines.Dispatchers
import okio.FileSystem
import okio.Path.Companion.toOkioPath
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class DiskCacheTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val fileSystem = FileSystem.SYSTEM

    private fun cache(maxSize: Long = 1000) =
        DiskCache(maxSize, fileSystem, folder.root.toOkioPath(), Dispatchers.Unconfined)

    /**
     * Fills both files and returns the editor so a test can chain snapshot or abort.
     */
    private fun Cache.Editor.write(data: String, metadata: String = "meta") = apply {
        fileSystem.write(this.data) { writeUtf8(data) }
        fileSystem.write(this.metadata) { writeUtf8(metadata) }
    }

    private fun Cache.read(key: String) = get(key)?.let { fileSystem.read(it.data) { readUtf8() }.also { _ -> it.close() } }

    @Test
    fun writtenEntryReadsBackAlsoAfterReopening() {
        val cache = cache()
        cache.edit("song")!!.write("data", "metadata").snapshot()!!.close()
        // The second cache reopens the same folder, so the entry must come back from disk.
        for (opened in listOf(cache, cache())) {
            val snapshot = opened.get("song")!!
            assertEquals("data", fileSystem.read(snapshot.data) { readUtf8() })
            assertEquals("metadata", fileSystem.read(snapshot.metadata) { readUtf8() })
            snapshot.close()
        }
    }

    @Test
    fun editsAreExclusiveAndAbortLeavesTheEntry() {
        val cache = cache()
        cache.edit("song")!!.write("first").snapshot()!!.close()
        val editor = cache.edit("song")!!.write("second")
        assertNull(cache.edit("song"))
        editor.abort()
        assertEquals("first", cache.read("song"))
        // Snapshot.edit closes the snapshot first and then takes the editor.
        cache.get("song")!!.edit()!!.write("third").snapshot()!!.close()
        assertEquals("third", cache.read("song"))
        cache.edit("new")!!.write("never").abort()
        assertNull(cache.get("new"))
    }

    @Test
    fun leastRecentlyUsedEntriesGoPastMaxSize() {
        val cache = cache(maxSize = 30)
        cache.edit("a")!!.write("0123456789").snapshot()!!.close()
        cache.edit("b")!!.write("0123456789").snapshot()!!.close()
        // Each entry's files hold 14 bytes, so two fit in 30 and the third passes it; reading a
        // here leaves b least recently used, so b is the one to go.
        assertEquals("0123456789", cache.read("a"))
        cache.edit("c")!!.write("0123456789").snapshot()!!.close()
        assertNull(cache.get("b"))
        assertEquals("0123456789", cache.read("a"))
        assertEquals("0123456789", cache.read("c"))
    }
}
