/*
 * Turns a VAST tag into a parsed ad. A tag whose first non-blank character is "<" is parsed as
 * XML, and anything else is fetched as a URL. While the parsed ad names a wrapper URL, that
 * document is fetched and parsed next.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.parser.VastAd
import io.adn.sdk.internal.data.parser.VastParser
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.repository.VastLoader

/** Reads an inline VAST document or fetches it, following up to [MAX_WRAPPERS] wrappers. */
internal class VastLoaderImpl(
    private val remoteDataSource: RemoteDataSource,
    private val vastParser: VastParser,
) : VastLoader {
    override suspend fun load(vastTag: String): VastAd {
        var xml = if (vastTag.trimStart().startsWith("<")) vastTag else fetch(vastTag)
        // Allows MAX_WRAPPERS + 1 parses: the first document plus five wrappers. A chain of five
        // wrappers returns the inline ad on the sixth parse, while a sixth wrapper ends in
        // VastWrapperLimitError.
        repeat(MAX_WRAPPERS + 1) {
            val ad = vastParser.parse(xml)
            val wrapper = ad.wrapperUrl ?: return ad
            xml = fetch(wrapper)
        }
        throw AdException(AdError.VastWrapperLimitError)
    }

    /**
     * Every fetch failure, including the first fetch of a URL tag, becomes VastWrapperXmlLoadError
     * carrying the cause's message.
     */
    private suspend fun fetch(url: String): String = runCatching { remoteDataSource.loadAdContent(url) }
        .getOrElse { throw AdException(AdError.VastWrapperXmlLoadError, it.message) }

    private companion object {
        const val MAX_WRAPPERS = 5
    }
}
