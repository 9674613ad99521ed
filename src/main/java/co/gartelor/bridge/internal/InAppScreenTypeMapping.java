/*
 * Builds a table indexed by InAppScreenType ordinal that maps LINKING to 1, REWARD_HUB to 2 and
 * OFFER to 3, with 0 for any other constant. Each store sits in its own try, so a constant missing
 * at run time leaves only its slot at 0.
 */
package co.gartelor.bridge.internal;

import co.gartelor.link.api.InAppScreenType;

public abstract class InAppScreenTypeMapping {
   public static final int[] $SwitchMap$co$gartelor$link$api$InAppScreenType;

   static {
      int[] mapping = new int[InAppScreenType.values().length];
      try {
         mapping[InAppScreenType.LINKING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[InAppScreenType.REWARD_HUB.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[InAppScreenType.OFFER.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$co$gartelor$link$api$InAppScreenType = mapping;
   }
}
