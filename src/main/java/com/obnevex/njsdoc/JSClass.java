package com.obnevex.njsdoc;

import com.obnevex.njsdoc.export.DocumentationExporter;
import com.obnevex.njsdoc.export.Function;

/**
 * A documented class: a constructor with a prototype.
 */
public class JSClass
   extends Entity
   implements DocumentationExporter.JSClass
{
   /**
    * The base class, null if not known.
    */
   private JSClass base;

   /**
    * Create a class.
    *
    * @param name The class name.
    * @param slot The constructor slot.
    * @param requestor The requestor of problems.
    */
   public JSClass (String name, DocumentedSlot slot, ProblemRequestor requestor)
   {
      super(name, slot, requestor);
   }

   /**
    * Get the constructor slot.
    *
    * @return The slot.
    */
   public DocumentedSlot getSlot ()
   {
      return doc;
   }

   /**
    * Set the base class.
    *
    * @param base The base class.
    */
   public void setBase (JSClass base)
   {
      this.base = base;
   }

   /**
    * Get the full name of the base class.
    *
    * @return The base class name, or null if not known.
    */
   public String getBaseName ()
   {
      return base == null ? null : base.getFullName();
   }

   /**
    * Get the constructor as a function; its comment's problems are reported by this class.
    *
    * @return The function.
    */
   public DocumentationExporter.Function asFunction ()
   {
      Function function = new Function(name, doc, ProblemRequestor.NULL_REQUESTOR);
      function.setParent(parent);
      return function;
   }
}
