package co.gartelor.internal

import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

/**
 * This helper manages reading/writing
 * (batches) of tracking events to disk. It keeps a
 * simple in-memory cache and uses a mutex to ensure synchronized access to what is stored on disk.
 */
internal class EventStore(private val file: File) {
    /**
     * One lock spans read and write, so concurrent updates through this store never lose each
     * other's changes.
     */
    private val mutex = Mutex()
    private val json = Json { ignoreUnknownKeys = true }

    @Volatile
    private var cache: TrackingEventsListDto? = null

    private fun load(): TrackingEventsListDto {
        // Once cached, the file is not re-read; edits made to it from outside go unseen.
        cache?.let { return it }
        val result = try {
            if (file.exists()) {
                val content = file.readText()
                json.decodeFromString(TrackingEventsListDto.serializer(), content)
            } else {
                TrackingEventsListDto()
            }
        } catch (e: Exception) {
            // Missing or unparsable data yields an empty batch, which the next save overwrites.
            TrackingEventsListDto()
        }
        cache = result
        return result
    }

    private fun save(batch: TrackingEventsListDto) {
        val parent = file.parentFile
        if (parent != null && !parent.exists()) parent.mkdirs()
        val content = json.encodeToString(TrackingEventsListDto.serializer(), batch)
        // Temp file plus rename avoids a half-written file; if the rename fails, the file is
        // written directly.
        val tmp = File(parent, "${file.name}.tmp")
        tmp.writeText(content)
        if (!tmp.renameTo(file)) {
            file.writeText(content)
            tmp.delete()
        }
        // Cache changes only after the write returns, so a throwing write keeps the old cache.
        cache = batch
    }

    suspend fun loadLocked(): TrackingEventsListDto = mutex.withLock { load() }

    /** Applies a change to the batch and persists the result. */
    suspend fun update(block: (TrackingEventsListDto) -> TrackingEventsListDto): TrackingEventsListDto =
        mutex.withLock {
            val next = block(load())
            save(next)
            next
        }
}
