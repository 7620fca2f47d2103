package com.obnevex.njsdoc.export;

import com.obnevex.njsdoc.SlotValue;

/**
 * A value that stands for a built-in prototype. It has no members of its own.
 */
public class IntrinsicSlot
   extends SlotValue
{
   /**
    * The name of the built-in, e.g. Object.prototype.
    */
   private final String name;

   /**
    * Create a built-in value.
    *
    * @param name The name of the built-in.
    */
   public IntrinsicSlot (String name)
   {
      this.name = name;
   }

   /**
    * Get the name of the built-in.
    *
    * @return The name.
    */
   public String toString ()
   {
      return name;
   }
}
