package com.obnevex.njsdoc;

import com.obnevex.njsdoc.export.IntrinsicSlot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Resolve inheritance between classes.
 */
public class InheritanceResolver
   implements SlotValue.Visitor
{
   /**
    * Maps each constructor's prototype value to its class. visit must fill it before resolve runs.
    */
   public final Map<SlotValue, JSClass> map = new HashMap<SlotValue, JSClass>();

   /**
    * Accept a slot, add the proper links in the inheritance structure.
    *
    * @param doc The visited slot.
    * @return True.
    */
   public boolean visit (DocumentedSlot doc)
      throws Exception
   {
      JSClass clazz = doc.getValue().getConstructorJSClass();
      if (clazz != null)
      {
         add(doc.getValue().get("prototype"), clazz);
      }

      return true;
   }

   private void add (SlotValue slot, JSClass clazz)
   {
      // FIXME we currently ignore prototype attachments of non-constructors.
      if (slot != null && !(slot instanceof IntrinsicSlot))
      {
         map.put(slot, clazz);
      }
   }

   /**
    * Query for the proper inheritance base class.
    */
   public void resolve ()
   {
      // The set visits each class once, even when several prototypes map to it.
      Set<JSClass> clazzes = new HashSet<JSClass>(map.values());
      for (Iterator<JSClass> it = clazzes.iterator(); it.hasNext();)
      {
         JSClass jsClass = it.next();
         SlotValue proto = jsClass.getSlot().getValue().get("prototype");

         // The walk starts at the prototype's own __proto__, so a class is never its own base. The
         // first mapped prototype becomes the base. If none is found, the base is left unchanged.
         // The loop ends only at a null __proto__ or a mapped prototype.
         while (proto != null)
         {
            proto = proto.get(SlotValue.OBJECT_PROTO);
            if (proto != null)
            {
               JSClass base = map.get(proto);
               if (base != null)
               {
                  jsClass.setBase(base);
                  break;
               }
            }
         }
      }
   }
}
