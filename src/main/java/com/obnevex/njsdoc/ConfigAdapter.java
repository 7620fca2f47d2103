/*
 * Declares operations for defining sequences from two or three strings, obtaining recipe adapters,
 * and running a define step.
 */
package com.obnevex.njsdoc;

/**
 * Adapter for defining sequences and recipes.
 */
public interface ConfigAdapter
{
   void defineSequence(String s, String c, String e)
      throws Exception;

   void defineSequence(String s, String c)
      throws Exception;

   RecipeAdapter recipe();

   RecipeAdapter recipe(String arg);

   void define()
      throws Exception;
}
