package com.obnevex.njsdoc;

import com.obnevex.njsdoc.org.mozilla.javascript.CodeLocation;

/**
 * A problem found in the documentation.
 */
public class NJSDocException
   extends RuntimeException
{
   private static final long serialVersionUID = 1L;

   /**
    * The location of the problem, null if not set.
    */
   private CodeLocation location;

   /**
    * Create a new problem.
    *
    * @param message The problem description.
    */
   public NJSDocException (String message)
   {
      super(message);
   }

   /**
    * Set the location of the problem.
    *
    * @param location The location.
    */
   public void setLocation (CodeLocation location)
   {
      this.location = location;
   }

   /**
    * Get the problem description.
    *
    * @return The description, after file:line when the location is set.
    */
   public String getMessage ()
   {
      if (location == null)
         return super.getMessage();
      return location + ": " + super.getMessage();
   }
}
