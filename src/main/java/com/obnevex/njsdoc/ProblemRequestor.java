package com.obnevex.njsdoc;

/**
 * A receptor to whom problems can be reported during a processing activity
 */
public interface ProblemRequestor
{
   /**
    * A reusable instance of the so called "Null Requestor", which accepts the passed
    * problem and does nothing with it.
    */
   public static final ProblemRequestor NULL_REQUESTOR = new ProblemRequestor() {
      // Discards every problem, so callers can pass this instead of null and report without
      // checking.
      public void acceptProblem(NJSDocException e) {}
   };

   // operations ////////////////////////////////////////////////////

   /**
    * Asks the requestor to accept the passed problem.
    * 
    * @param e  The problem
    */
   public void acceptProblem(NJSDocException e);
}
