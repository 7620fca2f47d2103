package com.obnevex.njsdoc;

import java.util.Map;

/**
 * Visitor that links slots sharing a value. For member values, the first slot recorded in the map
 * is aliased to a later one. Each constructor slot is aliased to its class's own slot.
 */
public class OnceClassifier
   implements SlotValue.Visitor
{
   // attributes ////////////////////////////////////////////////////////

   /**
    * Allows fast lookup of the once-seen slot values for the purposes of setting
    * aliases.
    */
   private final Map<SlotValue, DocumentedSlot> map;

   // constructors //////////////////////////////////////////////////////

   /**
    * Creates a new classifier over the given lookup map.
    * 
    * @param map  The map from slot values to their definitive documented slots.
    */
   public OnceClassifier(Map<SlotValue, DocumentedSlot> map)
   {
      this.map = map;
   }

   // operations ////////////////////////////////////////////////////////
   
   public boolean visit(DocumentedSlot doc) throws Exception
   {
      // Compared by identity and hash, so two slots match only when they share this exact value
      // object.
      SlotValue value = doc.getValue();
      
      // if there is value in the map and that value's classification is not static...
      if (doc.getAlias() == null && map.containsKey(value) && !value.getType().isStatic())
      {
         // Same as map.get(value). Only METHOD and FIELD values get here, because the other types
         // are static.
         DocumentedSlot oldDefinitive = map.get(doc.getValue());
         
         // An existing alias is kept, so a definitive slot is aliased at most once, and never to
         // itself.
         if (oldDefinitive.getAlias() == null && oldDefinitive != doc)
            oldDefinitive.setAliasOf(doc);
      }
      
      // if it's a constructor then make it an alias of that class's reference...
      // it could be possible that sometimes constructors are classified as first-
      // class functions. This will alias the functions to keep the non-function
      // class variant on top
      
      if (value.getType() == SlotValue.Type.CONSTRUCTOR)
         if (value.getJSClass().doc != doc)
            doc.setAliasOf(value.getJSClass().doc);
      
      // Returning true lets the traversal descend into this slot's children.
      return true; // keep visiting
   }
}
