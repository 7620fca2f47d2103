package com.obnevex.njsdoc.org.mozilla.javascript;

import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.debug.DebuggableScript;

/**
 * The Rhino context, with the calls that the documenter needs beside Rhino's own.
 */
public class Context
   extends org.mozilla.javascript.Context
{
   /**
    * Not created: only the static members are used.
    */
   private Context ()
   {
      super(ContextFactory.getGlobal());
   }

   /**
    * Get the location of a function: its file and its first line.
    *
    * @param script The debuggable view of the function.
    * @return The code location.
    */
   public static CodeLocation getCodeLocation (DebuggableScript script)
   {
      int first = Integer.MAX_VALUE;
      for (int line : script.getLineNumbers())
         first = Math.min(first, line);
      return new CodeLocation(script.getSourceName(), first == Integer.MAX_VALUE ? 0 : first);
   }
}
