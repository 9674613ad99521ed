/*
 * Wires the data-layer objects behind the publisher signals and SDK config features. The parser is
 * built as soon as the file's properties initialise, while the repositories and event factory are
 * built once on first access, so reading publisherSignalsEventFactory also creates the signals
 * repository. The remote init config repository is looked up again on every call.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.parser.PublisherSignalsPayloadParserImpl
import io.adn.sdk.internal.data.repository.PublisherSignalsRepositoryImpl
import io.adn.sdk.internal.data.repository.SdkConfigRepositoryImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.model.analytics.PublisherSignalsEventFactory
import io.adn.sdk.internal.domain.parser.PublisherSignalsPayloadParser
import io.adn.sdk.internal.domain.repository.NoOpRemoteInitConfigRepository
import io.adn.sdk.internal.domain.repository.RemoteInitConfigRepository

/**
 * Built eagerly and shared, so every publisherSignalsRepository read uses this one parser
 * instance.
 */
internal val publisherSignalsPayloadParser: PublisherSignalsPayloadParser =
    PublisherSignalsPayloadParserImpl()

internal val sdkConfigsRepository by lazy {
    SdkConfigRepositoryImpl(
        dataSource = sdkConfigsDataSource
    )
}

internal val publisherSignalsRepository by lazy {
    PublisherSignalsRepositoryImpl(
        dataSource = publisherSignalDataSource,
        payloadParser = publisherSignalsPayloadParser,
    )
}

/**
 * The first access also reads SdkInjector.sdkModule for the session repository, so the module must
 * be reachable by then.
 */
internal val publisherSignalsEventFactory by lazy {
    PublisherSignalsEventFactory(
        publisherSignalsRepository = publisherSignalsRepository,
        sdkSessionRepository = SdkInjector.sdkModule.sdkSessionRepository,
    )
}

/**
 * Returns the no-op repository until the module reports itself initialised. The result is not
 * cached, so calls made after initialisation get the real repository.
 */
internal fun remoteInitConfigRepository(): RemoteInitConfigRepository {
    return if (SdkInjector.isModuleInitialized) {
        SdkInjector.sdkModule.remoteInitConfigRepository
    } else {
        NoOpRemoteInitConfigRepository
    }
}
