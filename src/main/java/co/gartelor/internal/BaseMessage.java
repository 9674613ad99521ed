package co.gartelor.internal;

import kotlinx.serialization.Serializable;

/**
 * Decoding goes through the serializer named in the annotation, not generated field code.
 */
@Serializable(with = LinkAvailabilityResponseSerializer.class)
public abstract class BaseMessage {
    public static final DataCompanion Companion = new DataCompanion();
}
