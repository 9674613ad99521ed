/*
 * Converts BridgeLogPayload to and from a kotlinx.serialization structure of four required
 * strings: level, tag, message and timestamp, at indices 0 to 3. The static block sets up one
 * instance and one descriptor, and getDescriptor supplies element names for both directions.
 * Decoding records which elements appeared in a four-bit mask, and passes that mask to the model's
 * constructor along with the values.
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class BridgeLogPayloadSerializer implements GeneratedSerializer {
   public static final BridgeLogPayloadSerializer instance;
   public static final PluginGeneratedSerialDescriptor descriptor;

   @Override
   public SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public void serialize(Encoder encoder, Object o) {
      BridgeLogPayload value = (BridgeLogPayload)o;
      SerialDescriptor desc = this.getDescriptor();
      CompositeEncoder output = encoder.beginStructure(desc);
      output.encodeStringElement(desc, 0, value.level);
      output.encodeStringElement(desc, 1, value.tag);
      output.encodeStringElement(desc, 2, value.message);
      // Elements are written in index order, matching the descriptor and childSerializers, so
      // formats that read sequentially find each value at the same position.
      output.encodeStringElement(desc, 3, value.timestamp);
      output.endStructure(desc);
   }

   @Override
   public Object deserialize(Decoder decoder) {
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeDecoder input = decoder.beginStructure(descriptor);
      int seen1;
      String level;
      String tag;
      String message;
      String timestamp;
      if(input.decodeSequentially()) {
         level = input.decodeStringElement(descriptor, 0);
         tag = input.decodeStringElement(descriptor, 1);
         message = input.decodeStringElement(descriptor, 2);
         timestamp = input.decodeStringElement(descriptor, 3);
         // 15 is binary 1111, one bit per element, because sequential decoding always reads all
         // four.
         seen1 = 15;
      } else {
         level = null;
         tag = null;
         message = null;
         timestamp = null;
         // The fields start as null. A field that is absent from the input stays null, and its bit
         // stays clear.
         int seenFlags = 0;
         boolean readingElements = true;

         while(readingElements) {
            // -1 ends the loop, and any index above 3 raises UnknownFieldException.
            int index = input.decodeElementIndex(descriptor);
            switch(index) {
            case -1:
               readingElements = false;
               break;
            case 0:
               level = input.decodeStringElement(descriptor, 0);
               seenFlags |= 1;
               break;
            case 1:
               tag = input.decodeStringElement(descriptor, 1);
               seenFlags |= 2;
               break;
            case 2:
               message = input.decodeStringElement(descriptor, 2);
               seenFlags |= 4;
               break;
            case 3:
               timestamp = input.decodeStringElement(descriptor, 3);
               seenFlags |= 8;
               break;
            default:
               throw new UnknownFieldException(index);
            }
         }

         // Example: input with only level and timestamp gives the mask 1 | 8 = 9, with tag and
         // message still null.
         seen1 = seenFlags;
      }

      input.endStructure(descriptor);
      return new BridgeLogPayload(seen1, level, tag, message, timestamp);
   }

   @Override
   public KSerializer[] childSerializers() {
      KSerializer stringSerializer = StringSerializer.INSTANCE;
      // There is one entry per element, in index order. Adding an element means adding a
      // serializer here, an addElement call and a case in deserialize.
      KSerializer[] serializers = new KSerializer[]{stringSerializer, stringSerializer, stringSerializer, stringSerializer};
      return serializers;
   }

   @Override
   public KSerializer[] typeParametersSerializers() {
      return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
   }

   static {
      BridgeLogPayloadSerializer serializer = new BridgeLogPayloadSerializer();
      instance = serializer;
      // Serial name lives in the co.gartelor.link.bridge package; changing it changes what
      // type-aware formats write.
      PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("co.gartelor.link.bridge.BridgeLogPayload", serializer, 4);
      serialDescriptor.addElement("level", false);
      serialDescriptor.addElement("tag", false);
      serialDescriptor.addElement("message", false);
      serialDescriptor.addElement("timestamp", false);
      descriptor = serialDescriptor;
   }
}
