package com.obnevex.njsdoc.export;

import com.obnevex.njsdoc.DocumentedSlot;
import com.obnevex.njsdoc.Entity;
import com.obnevex.njsdoc.ProblemRequestor;

/**
 * A documented namespace: an object that holds other entities.
 */
public class Namespace
   extends Entity
   implements DocumentationExporter.Namespace
{
   /**
    * Create a namespace.
    *
    * @param name The namespace name.
    * @param doc The namespace slot; the root slot for the global namespace.
    * @param problemRequestor The requestor of problems.
    */
   public Namespace (String name, DocumentedSlot doc, ProblemRequestor problemRequestor)
   {
      super(name, doc, problemRequestor);
   }

   /**
    * Check if this is the global namespace.
    *
    * @return True for the namespace of the root slot.
    */
   public boolean isGlobal ()
   {
      return doc.getName() == null;
   }
}
