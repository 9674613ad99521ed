package io.adn.sdk.internal.data.parser

/** Whether a GPP string says the user opted out of sale. */
internal interface GppDoNotSellParser {
    fun parse(gpp: String?): Boolean
}

/**
 * Reads the GPP string's US privacy section (uspv1, "1YYN"-like, after a '~'): a 'Y' in its
 * third place is the sale opt-out.
 */
internal class GppDoNotSellParserImpl : GppDoNotSellParser {
    override fun parse(gpp: String?): Boolean =
        gpp.orEmpty().split('~').drop(1).any { it.length == 4 && it[0] == '1' && it[2] == 'Y' }
}
