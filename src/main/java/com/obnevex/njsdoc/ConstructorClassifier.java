package com.obnevex.njsdoc;

import com.obnevex.njsdoc.export.IntrinsicSlot;

import java.util.Iterator;

/**
 * Classifies slots that are constructors and their static members.
 */
final class ConstructorClassifier
   implements SlotValue.Visitor
{
   private final ProblemRequestor requestor;

   /**
    * Create a new classifier of slots.
    *
    * @param req The requestor of problems.
    */
   public ConstructorClassifier (ProblemRequestor req)
   {
      requestor = req;
   }

   /**
    * Visit a slot, decide if it is a constructor and set the appropriate relations.
    *
    * @param slot The checked slot.
    * @return True - the slot has been analyzed.
    */
   public boolean visit (DocumentedSlot slot)
   {
      SlotValue value = slot.getValue();

      // A non-static type is treated as a plain object: each direct member is marked with this
      // value's own class, and no constructor relation is set.
      if (!value.getType().isStatic()) // This is an object - slot, not a constructor - slot.
      {
         //
         // Mark everything as instance members
         Iterator<String> it = value.slotNameIterator();
         while (it.hasNext())
         {
            value.get(it.next()).setInClass(value.getJSClass());
         }

         return true;
      }

      // This is a constructor - slot.
      SlotValue proto = value.get("prototype");
      // A constructor value without a prototype slot is left unmarked.
      if (proto != null)
      {
         JSClass clazz = null;
         // When the prototype is trivial, clazz stays null, so the prototype is still marked, but
         // with no class.
         if (isNonTrivialObject(proto)) // This is a non-empty prototype.
         {
            //
            // The constructor has an associated class.
            clazz = new JSClass(slot.getName(), slot, requestor);
            value.setConstructor(clazz);
         }

         // Mark the prototype!
         proto.setInClass(clazz);
      }

      return true;
   }

   /**
    * Check if this value is a non-trivial object, i.e. one with at least one property, apart from prototype and __proto__,
    * or one whose __proto__ is not intrinsic.
    *
    * @param proto The value to check for.
    * @return True if the value is a non-trivial object.
    */
   private boolean isNonTrivialObject (SlotValue proto)
   {
      // A prototype chained to a non-intrinsic object counts as non-trivial even with no own
      // members. A missing __proto__ (null) also counts, since null is never an IntrinsicSlot.
      if (!(proto.get(SlotValue.OBJECT_PROTO) instanceof IntrinsicSlot))
         return true;

      Iterator<String> it = proto.slotNameIterator();

      while (it.hasNext())
      {
         String val = it.next();
         // Only members other than prototype and __proto__ make the object non-trivial.
         if ("prototype".equals(val))
            continue;
         if (SlotValue.OBJECT_PROTO.equals(val))
            continue;
         return true;
      }

      return false;
   }
}
