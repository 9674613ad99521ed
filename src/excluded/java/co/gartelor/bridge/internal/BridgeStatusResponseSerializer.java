/*
 * Converts BridgeStatusResponse to and from a four-element structure: a required status string, an
 * optional nullable reason string, and two required booleans, canShowRewardHub and canShowOffer.
 * The static block creates one shared instance and a descriptor that marks only reason as
 * optional. childSerializers lists the element types in that same index order. Decoding records
 * seen elements in a four-bit mask that is passed to the model's constructor. Because encoding may
 * leave reason out, a decoded mask can lack bit 1 even when the input is well formed.
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class BridgeStatusResponseSerializer implements GeneratedSerializer {
   public static final BridgeStatusResponseSerializer instance;
   public static final PluginGeneratedSerialDescriptor descriptor;

   @Override
   public KSerializer[] childSerializers() {
      KSerializer stringSerializer = StringSerializer.INSTANCE;
      // reason is wrapped with getNullable so formats know index 1 may hold null; the other three
      // are non-null.
      KSerializer[] serializers = new KSerializer[]{stringSerializer, BuiltinSerializersKt.getNullable(stringSerializer), BooleanSerializer.INSTANCE, BooleanSerializer.INSTANCE};
      return serializers;
   }

   @Override
   public Object deserialize(Decoder decoder) {
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeDecoder input = decoder.beginStructure(descriptor);
      int seen1;
      String status;
      String reason;
      boolean canShowRewardHub;
      boolean canShowOffer;
      if(input.decodeSequentially()) {
         status = input.decodeStringElement(descriptor, 0);
         reason = (String)input.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, null);
         canShowRewardHub = input.decodeBooleanElement(descriptor, 2);
         canShowOffer = input.decodeBooleanElement(descriptor, 3);
         // Sequential mode reads all four elements, so the mask is 15 even when reason decodes as
         // null.
         seen1 = 15;
      } else {
         // Here seen1 is built up in place. The strings start as null and the booleans as false
         // until their elements appear.
         seen1 = 0;
         status = null;
         reason = null;
         canShowRewardHub = false;
         canShowOffer = false;
         boolean readingElements = true;

         while(readingElements) {
            int index = input.decodeElementIndex(descriptor);
            switch(index) {
            case -1:
               readingElements = false;
               break;
            // Example: input with status "ok", canShowRewardHub true and canShowOffer false, but
            // no reason, gives the mask 1 | 4 | 8 = 13 with reason null.
            case 0:
               status = input.decodeStringElement(descriptor, 0);
               seen1 |= 1;
               break;
            case 1:
               // The reason read so far is passed as the previous value for the string strategy.
               reason = (String)input.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, reason);
               seen1 |= 2;
               break;
            case 2:
               canShowRewardHub = input.decodeBooleanElement(descriptor, 2);
               seen1 |= 4;
               break;
            case 3:
               canShowOffer = input.decodeBooleanElement(descriptor, 3);
               seen1 |= 8;
               break;
            default:
               throw new UnknownFieldException(index);
            }
         }
      }

      input.endStructure(descriptor);
      return new BridgeStatusResponse(seen1, status, reason, canShowRewardHub, canShowOffer);
   }

   @Override
   public void serialize(Encoder encoder, Object o) {
      BridgeStatusResponse value = (BridgeStatusResponse)o;
      SerialDescriptor desc = this.getDescriptor();
      CompositeEncoder output = encoder.beginStructure(desc);
      // status is written unconditionally because it is required.
      output.encodeStringElement(desc, 0, value.status);
      // "reason" is optional: written only when non-null or when defaults are encoded
      if(output.shouldEncodeElementDefault(desc, 1) || value.reason != null) {
         output.encodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, value.reason);
      }
      output.encodeBooleanElement(desc, 2, value.canShowRewardHub);
      output.encodeBooleanElement(desc, 3, value.canShowOffer);
      output.endStructure(desc);
   }

   @Override
   public KSerializer[] typeParametersSerializers() {
      return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
   }

   @Override
   public SerialDescriptor getDescriptor() {
      return descriptor;
   }

   static {
      BridgeStatusResponseSerializer serializer = new BridgeStatusResponseSerializer();
      instance = serializer;
      // The serial name uses the co.gartelor.link.bridge package, not this class's package; formats
      // that write type names rely on this exact string.
      PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("co.gartelor.link.bridge.BridgeStatusResponse", serializer, 4);
      serialDescriptor.addElement("status", false);
      // true marks reason as optional; the other elements are added with false, so formats treat
      // them as required.
      serialDescriptor.addElement("reason", true);
      serialDescriptor.addElement("canShowRewardHub", false);
      serialDescriptor.addElement("canShowOffer", false);
      descriptor = serialDescriptor;
   }
}
