package com.obnevex.njsdoc;

import java.util.Map;

/**
 * Classifies slots that are instances of other slots.
 */
public class InstanceClassifier
   implements SlotValue.Visitor
{
   private final Map<SlotValue, JSClass> map;

   /**
    * @param map The map of prototypes to their classes.
    */
   public InstanceClassifier (Map<SlotValue, JSClass> map)
   {
      this.map = map;
   }

   /**
    * Visit a slot and link its value to the first class found in its __proto__ chain.
    *
    * @param doc The checked slot.
    * @return True if the slot value type is static, false otherwise.
    */
   public boolean visit (DocumentedSlot doc)
      throws Exception
   {
      final SlotValue value = doc.getValue();
      // Non-static values are skipped, and false is returned for them.
      if (!value.getType().isStatic())
         return false;

      // The walk starts at the value's __proto__, and the first mapped prototype wins, so the
      // nearest class in the chain is used.
      SlotValue proto = value.get(SlotValue.OBJECT_PROTO);
      for (; proto != null; proto = proto.get(SlotValue.OBJECT_PROTO))
      {
         JSClass clazz = map.get(proto);
         if (clazz != null)
         {
            value.setInstanceOf(clazz);
            break;
         }
      }

      return true;
   }
}
