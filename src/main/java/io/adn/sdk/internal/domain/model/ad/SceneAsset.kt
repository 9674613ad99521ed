/*
 * Models the asset a scene shows as a closed set: an image from a local file, a video from any
 * file resource, or HTML given inline or as a local file, with both HTML kinds carrying an MRAID
 * controller and a preload flag.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.ui.common.mraid.MraidController

internal sealed interface SceneAsset {

    data class Image(val resource: FileResource.Local) : SceneAsset {
        override fun toString(): String = "Image(resource=$resource)"
    }

    data class Video(val resource: FileResource) : SceneAsset {
        override fun toString(): String = "Video(resource=$resource)"
    }

    /**
     * Callers can read the controller and preload flag without checking whether the markup is
     * inline or file-backed.
     */
    sealed interface Html : SceneAsset {
        val controller: MraidController
        val isPreloaded: Boolean

        data class ContentBased(
            override val controller: MraidController,
            val content: String,
            override val isPreloaded: Boolean
        ) : Html {
            /**
             * Prints the raw markup under the label resource and leaves out the controller and
             * preload flag.
             */
            override fun toString(): String = "Html(resource=$content)"
        }

        data class FileBased(
            override val controller: MraidController,
            val resource: FileResource.Local,
            override val isPreloaded: Boolean
        ) : Html {
            override fun toString(): String = "Html(resource=$resource)"
        }
    }

    override fun toString(): String
}
