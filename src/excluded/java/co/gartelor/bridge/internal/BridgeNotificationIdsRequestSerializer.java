/*
 * Converts NotificationIdsRequest to and from a structure with one required element,
 * notificationIds. The list strategy for that element is not built here; it is taken lazily from
 * NotificationIdsRequest.childSerializers. serialize, deserialize and childSerializers all resolve
 * entry 0 of that Lazy array, so all three use the same element strategy. Decoding tracks the
 * single element in a one-bit mask that is handed to the model's constructor.
 */
package co.gartelor.bridge.internal;

import java.util.List;

import kotlin.Lazy;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class BridgeNotificationIdsRequestSerializer implements GeneratedSerializer {
   public static final BridgeNotificationIdsRequestSerializer instance;
   public static final PluginGeneratedSerialDescriptor descriptor;

   @Override
   public SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public void serialize(Encoder encoder, Object o) {
      NotificationIdsRequest value = (NotificationIdsRequest)o;
      SerialDescriptor desc = this.getDescriptor();
      CompositeEncoder output = encoder.beginStructure(desc);
      // getValue resolves the lazy entry on first use, and the cast adapts it to the strategy type
      // the encoder expects.
      output.encodeSerializableElement(desc, 0, (SerializationStrategy)NotificationIdsRequest.childSerializers[0].getValue(), value.notificationIds);
      output.endStructure(desc);
   }

   @Override
   public Object deserialize(Decoder decoder) {
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeDecoder input = decoder.beginStructure(descriptor);
      // The array is read once, so both decode paths share the same lazily resolved list strategy.
      Lazy[] childSerializers = NotificationIdsRequest.childSerializers;
      int seen1;
      List notificationIds;
      if(input.decodeSequentially()) {
         // Null is passed as the previous value because nothing has been decoded yet; the mask
         // becomes 1.
         notificationIds = (List)input.decodeSerializableElement(descriptor, 0, (DeserializationStrategy)childSerializers[0].getValue(), null);
         seen1 = 1;
      } else {
         notificationIds = null;
         int seenFlags = 0;
         boolean readingElements = true;

         while(readingElements) {
            int index = input.decodeElementIndex(descriptor);
            switch(index) {
            case -1:
               readingElements = false;
               break;
            case 0:
               // The list read so far is passed as the previous value, so a repeated
               // notificationIds entry reaches the strategy together with the earlier result.
               notificationIds = (List)input.decodeSerializableElement(descriptor, 0, (DeserializationStrategy)childSerializers[0].getValue(), notificationIds);
               seenFlags |= 1;
               break;
            default:
               throw new UnknownFieldException(index);
            }
         }

         // If no notificationIds entry appears, the list stays null and the mask stays 0.
         seen1 = seenFlags;
      }

      input.endStructure(descriptor);
      return new NotificationIdsRequest(seen1, notificationIds);
   }

   @Override
   public KSerializer[] childSerializers() {
      // This must be the same lazy entry that serialize and deserialize use, so the declared child
      // type matches what is actually encoded.
      KSerializer[] serializers = new KSerializer[]{(KSerializer)NotificationIdsRequest.childSerializers[0].getValue()};
      return serializers;
   }

   @Override
   public KSerializer[] typeParametersSerializers() {
      return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
   }

   static {
      BridgeNotificationIdsRequestSerializer serializer = new BridgeNotificationIdsRequestSerializer();
      instance = serializer;
      // One element; the serial name sits in the co.gartelor.link.bridge package.
      PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("co.gartelor.link.bridge.BridgeNotificationIdsRequest", serializer, 1);
      serialDescriptor.addElement("notificationIds", false);
      descriptor = serialDescriptor;
   }
}
