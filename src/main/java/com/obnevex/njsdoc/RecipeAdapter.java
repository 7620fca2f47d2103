package com.obnevex.njsdoc;

/**
 * The visitor adapter that gets called when the recipe for an entity is known
 */
public interface RecipeAdapter
{
   // operations ////////////////////////////////////////////////////////

   // returns this adapter, since this information is sometimes collected over
   // more than one procedure call (such as location and code-string splitting)
   
   /**
    * Registers a single location based off the given string
    * 
    * @param sLocator  The string used to dig up the correct location. This location
    * must mark one and only one location in the entire codebase or an exception is
    * thrown
    * 
    * @return This, for method chaining
    * @throws Exception  Bad lookup for the given locator string
    */
   public RecipeAdapter file(String sLocator) throws Exception;
   
   /**
    * Registers a range of locations based off the given strings. Both strings use
    * the same lookup code but the range is from the start of the head string to
    * the start of the tail string.
    * 
    * @param head  The string used to gather the head of the location range
    * @param tail  The string used to gather the tail of the location range
    * 
    * @return This, for method chaining
    * @throws Exception  Bad lookup for either string
    */
   public RecipeAdapter sequence(String head, String tail) throws Exception;
   
   /**
    * Three-string form of sequence. It returns this for chaining, like the other registering
    * calls.
    */
   public RecipeAdapter sequence(String file, String head, String tail) throws Exception;
   
   /**
    * Sets the given modules to belong to this entity 1 at a time
    * 
    * @param namespace  The list of namespaces or one namespace as a string. The
    * collection of multiple modules corresponds to sub-modules or sub-namespaces
    * of the namespace that defined the entity
    * 
    * @return This, for method chaining
    */
   public RecipeAdapter modules(Object namespace) throws Exception;
   
   /**
    * Returns this for chaining, like the other registering calls.
    */
   public RecipeAdapter eval(String sJsCode) throws Exception;

   /**
    * Pre-condition the slot with the given recipe
    */
   public void define();
}
