package com.obnevex.njsdoc;

import java.util.HashMap;
import java.util.Map;

/**
 * Classifies slots that are aliases of other slots.
 */
public class AliasClassifier
   implements SlotValue.Visitor
{
   /**
    * Maps each value to the first slot visited that holds it. Later slots with the same value
    * become aliases of that first slot.
    */
   public final Map<SlotValue, DocumentedSlot> map = new HashMap<SlotValue, DocumentedSlot>();

   /**
    * Visit a slot, decide if it is an alias and add to the alias map.
    *
    * @param doc The checked slot.
    * @return False for prototype slots, true otherwise.
    */
   public boolean visit (DocumentedSlot doc)
      throws Exception
   {
      String name = doc.getName();
      // Slots named prototype or __proto__ are never recorded or aliased, so they can never become
      // alias targets.
      if ("prototype".equals(name) || SlotValue.OBJECT_PROTO.equals(name))
      {
         return false;
      }
      SlotValue value = doc.getValue();
      DocumentedSlot closerSlot = map.get(value);
      if (closerSlot != null)
      {
         // Revisiting the recorded slot must not make it an alias of itself.
         if (doc != closerSlot)
         {
            doc.setAliasOf(closerSlot);
         }
      }
      else
      {
         map.put(value, doc);
      }

      return true;
   }
}
