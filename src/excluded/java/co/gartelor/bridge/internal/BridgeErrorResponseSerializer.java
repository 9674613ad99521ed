/*
 * Converts BridgeErrorResponse to and from any kotlinx.serialization format as a structure of two
 * required strings: code at index 0 and message at index 1. The static block builds one shared
 * instance and its descriptor, and every method takes element names and indices from that
 * descriptor. serialize writes both strings in index order. deserialize reads them either straight
 * through or by index in a loop, and passes the model a bit mask of the elements it actually read.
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

public final class BridgeErrorResponseSerializer implements GeneratedSerializer {
   public static final BridgeErrorResponseSerializer instance;
   public static final PluginGeneratedSerialDescriptor descriptor;

   @Override
   public SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public void serialize(Encoder encoder, Object o) {
      BridgeErrorResponse value = (BridgeErrorResponse)o;
      SerialDescriptor desc = this.getDescriptor();
      CompositeEncoder output = encoder.beginStructure(desc);
      output.encodeStringElement(desc, 0, value.code);
      output.encodeStringElement(desc, 1, value.message);
      output.endStructure(desc);
   }

   @Override
   public Object deserialize(Decoder decoder) {
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeDecoder input = decoder.beginStructure(descriptor);
      int seen1;
      String code;
      String message;
      // When the decoder reports sequential decoding, both elements are read by fixed index with
      // no lookups. The mask is then 3, meaning bit 0 (code) and bit 1 (message) are both set.
      if(input.decodeSequentially()) {
         code = input.decodeStringElement(descriptor, 0);
         message = input.decodeStringElement(descriptor, 1);
         seen1 = 3;
      } else {
         code = null;
         message = null;
         int seenFlags = 0;
         boolean readingElements = true;

         while(readingElements) {
            // An index of -1 means the structure has no more elements; any index other than 0 or 1
            // throws UnknownFieldException instead of being skipped.
            int index = input.decodeElementIndex(descriptor);
            switch(index) {
            case -1:
               readingElements = false;
               break;
            case 0:
               code = input.decodeStringElement(descriptor, 0);
               seenFlags |= 1;
               break;
            case 1:
               message = input.decodeStringElement(descriptor, 1);
               seenFlags |= 2;
               break;
            default:
               throw new UnknownFieldException(index);
            }
         }

         // Example: input holding only "message" leaves code null and the mask at 2, and the
         // constructor receives both as they are.
         seen1 = seenFlags;
      }

      // endStructure runs only after the loop has consumed every element, so the decoder closes
      // the structure before the model is built.
      input.endStructure(descriptor);
      return new BridgeErrorResponse(seen1, code, message);
   }

   @Override
   public KSerializer[] childSerializers() {
      KSerializer stringSerializer = StringSerializer.INSTANCE;
      // The order must match the element indices; both entries are the same string serializer.
      KSerializer[] serializers = new KSerializer[]{stringSerializer, stringSerializer};
      return serializers;
   }

   @Override
   public KSerializer[] typeParametersSerializers() {
      return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
   }

   static {
      BridgeErrorResponseSerializer serializer = new BridgeErrorResponseSerializer();
      instance = serializer;
      // Serial name uses the co.gartelor.link.bridge package; both elements are added as required.
      PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("co.gartelor.link.bridge.BridgeErrorResponse", serializer, 2);
      serialDescriptor.addElement("code", false);
      serialDescriptor.addElement("message", false);
      descriptor = serialDescriptor;
   }
}
