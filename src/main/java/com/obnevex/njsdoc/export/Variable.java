package com.obnevex.njsdoc.export;

import com.obnevex.njsdoc.DocumentedSlot;
import com.obnevex.njsdoc.Entity;
import com.obnevex.njsdoc.JSClass;
import com.obnevex.njsdoc.ProblemRequestor;

/**
 * A documented variable or field.
 */
public class Variable
   extends Entity
   implements DocumentationExporter.Variable
{
   /**
    * Create a variable.
    *
    * @param name The variable name.
    * @param doc The variable slot.
    * @param problemRequestor The requestor of problems.
    */
   public Variable (String name, DocumentedSlot doc, ProblemRequestor problemRequestor)
   {
      super(name, doc, problemRequestor);
   }

   /**
    * Get the type of the variable.
    *
    * @return The full name of the class the value is an instance of, or any.
    */
   public String getType ()
   {
      JSClass clazz = doc.getValue().getInstanceJSClass();
      return clazz == null ? "any" : clazz.getFullName();
   }
}
