/*
 * Describes a media file that is either kept at a local path or streamed from its URL, each tagged
 * with a content type and whether it came from cache.
 */
package io.adn.sdk.internal.domain.model.ad

/**
 * Represents a file that is either stored locally or streamed.
 */
internal sealed interface FileResource {
    val url: String
    val contentType: FileContentType
    val fromCache: Boolean

    data class Local(
        val filePath: String,
        override val url: String,
        override val contentType: FileContentType,
        override val fromCache: Boolean,
    ) : FileResource {

        /**
         * Prints downloaded=true only when fromCache is false; the path and URL are left out.
         */
        override fun toString(): String = "Local(downloaded=${!fromCache})"
    }

    data class Streaming(
        override val url: String,
        override val contentType: FileContentType,
        override val fromCache: Boolean,
    ) : FileResource {

        override fun toString(): String = "Streaming(url=$url)"
    }
}
