package com.obnevex.njsdoc.export;

import com.obnevex.njsdoc.org.mozilla.javascript.CodeLocation;

import java.io.IOException;
import java.util.Iterator;

/**
 * Output sink for generated documentation. Entity views are passed to the write and start methods
 * as the generator walks namespaces, classes and their members.
 */
public interface DocumentationExporter
{
   /**
    * A documentation tag, reduced to its name and body text.
    */
   public interface Tag
   {
      // operations /////////////////////////////////////////////
      
      public String getTagName();
      
      public String getText();
      
   }
   
   /**
    * Tag describing one function argument, with its name and declared type.
    */
   public interface Argument extends Tag
   {
      // operations /////////////////////////////////////////////
      
      public String getName();
      
      public String getType();
   }

   /**
    * Common view of anything documented: its name, where it is located, description, see-also
    * references and unrecognised tags.
    */
   public interface Entity
   {
      // operations /////////////////////////////////////////////
      
      /**
       * Returns The name of this entity, with no namespaces
       */
      public String getName();
      
      /**
       * Returns the dot-separated string that represents the namespace of this
       * entity. Ie: root object -> Object -> Array -> _must_be_a_copy: all yield
       * "Array". The _must_be_a_copy is a def-prop which is only resolved via
       * heuristics and has no real namespace assigned to it anyway
       */
      public String getNamespace();
      
      /**
       * Returns the Javascript "fully-qualified name" that is the result of
       * concatenating the entity's name to the string returned from
       * getNamespace()
       */
      public String getFullName();
      
      public boolean hasLocations();
      
      public Iterator<CodeLocation> getLocationIterator();
      
      public String getDescription();
      
      public boolean hasSeeAlso();
      
      public Iterator<String> getSeeAlsoIterator();
      
      public boolean hasUnknownTags();
      
      public Iterator<Tag> getUnknownTagIterator();
   }
   
   /**
    * A namespace entity. isGlobal reports whether this one is the global namespace.
    */
   public interface Namespace extends Entity
   {
      public boolean isGlobal();
   }
   
   /**
    * A class entity. asFunction gives the same entity viewed as a function.
    */
   public interface JSClass extends Entity
   {
      /**
       * Returns the name of the base class for this one if it is known.
       * 
       * @return The base class's name or null if it is unknown
       */
      public String getBaseName();
      
      public Function asFunction();
   }
   
   public interface Variable extends Entity
   {
      public String getType();
   }
   
   public interface Function extends Entity
   {
      public String getReturnType();

      public String getReturnDescription();

      public boolean hasReturn();

      public String getExample();

      public Iterator<Argument> getArgumentIterator();
   }
   
   // operations //////////////////////////////////////////////////
   
   /**
    * Called exactly once at the start of documentation generation
    * 
    * @throws IOException  An IO exception occurred
    */
   public void writeDocHeader() throws IOException;
   
   /**
    * Called exactly once at the end of documentation generation
    * 
    * @throws IOException  An IO exception occurred
    */
   public void writeDocFooter() throws IOException;
   
   public void startFile(String fileName) throws IOException;
   
   public void endFile() throws IOException;
   
   public void startNamespace(Namespace ns) throws IOException;
   
   public void endNamespace() throws IOException;

   ////////// Variables //////////
   
   public void startVariables() throws IOException;
   
   public void endVariables() throws IOException;
   
   public void writeVariable(Variable var) throws IOException;

   ////////// Functions //////////
   
   public void startFunctions() throws IOException;
   
   public void endFunctions() throws IOException;

   public void writeFunction(Function var) throws IOException;
   
   ////////// Classes //////////
   
   public void startClasses() throws IOException;
   
   public void endClasses() throws IOException;
   
   public void startClass(JSClass type) throws IOException;
   
   public void endClass() throws IOException;

   ////////// Fields //////////
   
   public void startFields() throws IOException;
   
   public void endFields() throws IOException;

   /**
    * base is the class that owns the field.
    */
   public void writeField(JSClass base, Variable field) throws IOException;
   
   ////////// Methods //////////
   
   public void startMethods() throws IOException;
   
   public void endMethods() throws IOException;

   /**
    * base is the class that owns the method.
    */
   public void writeMethod(JSClass base, Function meth) throws IOException;
}
