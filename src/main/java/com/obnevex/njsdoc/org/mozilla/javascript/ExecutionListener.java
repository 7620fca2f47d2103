package com.obnevex.njsdoc.org.mozilla.javascript;

/**
 * Receives the assignments and documentation comments seen while a script runs.
 */
public interface ExecutionListener
{
   /**
    * Called when a slot is assigned.
    *
    * @param lhs The object whose slot is assigned, or null for a local variable.
    * @param slotName The slot name, a String or an Integer index.
    * @param rhs The assigned value.
    * @param location The location of the assignment.
    */
   void slotAssigned (Object lhs, Object slotName, Object rhs, CodeLocation location);

   /**
    * Called for each documentation comment.
    *
    * @param commentText The comment, with its delimiters.
    * @param codeLocation The location of the first code after the comment.
    */
   void storeComment (String commentText, CodeLocation codeLocation);
}
