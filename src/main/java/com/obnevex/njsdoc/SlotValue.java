package com.obnevex.njsdoc;

import com.obnevex.njsdoc.org.mozilla.javascript.CodeLocation;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * The actual places that slots point to that have a definitive location
 */
public class SlotValue
{
   // constants /////////////////////////////////////////////////////////
   
   /**
    * A SlotValue based classification system for each known slot
    * 
    * FUNCTION - The slot points to a function but isn't a prototype member in the
    * JavaScript program's underlying object system
    * 
    * METHOD - The slot points to a function and is a method member in the objects
    * constructed based on the function it points to
    * 
    * CONSTRUCTOR - The slot points to a function and is a constructor
    * 
    * FIELD - The slot points to a non-function and is a field member in the objects
    * constructed based on the object the non-function is a member of
    * 
    * DATA - The slot points to a non-function and is not a field member
    */
   public static enum Type { DATA("variable",true), FUNCTION("function",true), CONSTRUCTOR("constructor",true), METHOD("method",false), FIELD("field",false);
      
      /**
       * Only METHOD and FIELD are false, because they belong to a class instead of standing alone.
       */
      private final boolean isStatic;
      private final String name;
      
      private Type(String name, boolean isStatic)
      {
         this.isStatic = isStatic;
         this.name = name;
      }
      
      public boolean isStatic()
      {
         return isStatic;
      }
      
      public String toString()
      {
         return name;
      }
   }

   // There are four logical types of values: Objects, Objects that are functions,
   // things of lexical closure (which is a combination of intermediate objects),
   // and null. Objects must keep pointers to their attributes, functions must keep
   // the argument list and a dummy fn object for internal slots, lexical closures
   // must keep additional pointers to their closure access. Using inheritence for
   // this may be possible but prohibits distinguishing the 4 types in a simple
   // manner
      
   /**
    * There is only 1 prototype object so this is its String representation
    */
   public static final String OBJECT_PROTO = new String("<ObjectPrototype>");

   // attributes ////////////////////////////////////////////////////////
   
   // a map that statically orders the elements, while allowing fast lookups
   private final Map<String,DocumentedSlot> children = new LinkedHashMap<String, DocumentedSlot>();
   
   /**
    * Starts as an immutable empty list. setLocations may replace it with any collection, including
    * null, which writeOn tolerates.
    */
   private Collection<CodeLocation> locations = Collections.emptyList();
   
   // the classification of this slot value
   private Type classification;
   
   // whether this value is a namespace
   private boolean isNamespace;
   
   // the class of which this is a constructor or a member, if known
   private JSClass jsClass;
   
   // if known and of the right type the class from which objects may be created
   // carrying this in their proto chain
   private JSClass instanceOf;
   
   /**
    * null for data values, which are built by the no-argument constructor.
    */
   private final String[] argNames;

   /**
    * -1 for data values. Function values take whatever hash the caller supplies.
    */
   private final int locationHash;

   // constructors //////////////////////////////////////////////////////

   /**
    * Constructs a new, empty data value
    */
   public SlotValue()
   {
      // Every value starts static. setInClass or setConstructor may reclassify it later.
      classification = Type.DATA;
      argNames = null;
      locationHash = -1;
   }
   
   public SlotValue(String[] argNames, int locationHash)
   {
      classification = Type.FUNCTION;
      this.argNames = argNames;
      this.locationHash = locationHash;
   }

   // operations ////////////////////////////////////////////////////////

   /**
    * Sets all of the locations that will describe this object
    * 
    * @param locs  The collection of source locations that partake in the definition
    * of this value. It is possible/expected that there is more than one location for
    * some values, as when a slot value is passed around by reference a lot
    */
   public void setLocations(Collection<CodeLocation> locs)
   {
      locations = locs;
   }
   
   protected Collection<CodeLocation> getLocations()
   {
      return locations;
   }
   
   public void setNamespace(boolean ns)
   {
      isNamespace = ns;
   }
   
   public boolean isNamespace()
   {
      return isNamespace;
   }
   
   public void add(String key, DocumentedSlot doc)
   {
      children.put(key, doc);
   }

   public SlotValue get(String name)
   {
      DocumentedSlot child = children.get(name);
      
      return child == null ? null : child.getValue();
   }
   
   public Iterator<String> slotNameIterator()
   {
      return children.keySet().iterator();
   }
   
   public Iterator<DocumentedSlot> iterator()
   {
      return children.values().iterator();
   }
   
   public DocumentedSlot getSlot(String name)
   {
      return children.get(name);
   }
   
   public Type getType()
   {
      return classification;
   }
   
   /**
    * Promotes only unbound values: DATA becomes FIELD and FUNCTION becomes METHOD. CONSTRUCTOR,
    * METHOD and FIELD values are left as they are, so the first class to claim a value keeps it.
    */
   public void setInClass(JSClass jsClass)
   {
      switch (classification)
      {
         case DATA:
            classification = Type.FIELD;
            this.jsClass = jsClass;
            break;
         case FUNCTION:
            classification = Type.METHOD;
            this.jsClass = jsClass;
            break;
         default:
            // do nothing
      }
   }
   
   /**
    * The first call wins. Once a value is a CONSTRUCTOR, later calls do not change its class.
    */
   public void setConstructor(JSClass clazz)
   {
      if (classification != Type.CONSTRUCTOR)
      {
         classification = Type.CONSTRUCTOR;
         jsClass = clazz;
      }
   }
   
   /**
    * Returns null for every non-constructor, even when jsClass is set for a member.
    */
   public JSClass getConstructorJSClass()
   {
      if (classification == Type.CONSTRUCTOR)
         return jsClass;
      else
         return null;
   }
   
   public JSClass getJSClass()
   {
      return jsClass;
   }
   
   public void setInstanceOf(JSClass clazz)
   {
      instanceOf = clazz;
   }
   
   /**
    * Returns the class that this would be an instance of if all goes correctly
    */
   public JSClass getInstanceJSClass()
   {
      return instanceOf;
   }
   
   public String[] getArgumentNames()
   {
      return argNames;
   }
   
   public int getLocationHash()
   {
      return locationHash;
   }
   
   /**
    * Returns an indented textual dump of this structure 
    */
   @Override
   public String toString()
   {
      try
      {
         // StringWriter does not throw IOException, but writeOn declares it, so it is rethrown
         // unchecked.
         return writeOn(new StringWriter(),0, null, new HashMap<SlotValue, Integer>()).toString();
      }
      catch (IOException e)
      {
         throw new RuntimeException(e);
      }
   }
   
   /**
    * Writes indent + 1 spaces. For example, indent 3 gives 4 spaces.
    */
   private static void spaces(Writer writer, int indent) throws IOException
   {
      while (indent-- >= 0)
         writer.append(' ');
   }
   
   /**
    * writtenSet numbers each value in the order it is first written, starting at 0. A value met
    * again is printed as ref(n) instead of being expanded, so shared and cyclic graphs stay
    * finite.
    */
   protected Writer writeOn(Writer sw, int indent, DocumentedSlot slot, Map<SlotValue, Integer> writtenSet) throws IOException
   {
      // check to see if this has been serialized before...
      if (writtenSet.containsKey(this))
      {
         // we have. Write the location then return
         sw.append("ref(");
         // On this path slot is dereferenced. It comes from a child entry, because the root is
         // never already in the set.
         sw.append(writtenSet.get(this).toString());
         
         if (slot.getComment() != null)
            sw.append(" Comment");
         
         if (slot.getAlias() != null)
            sw.append(" Alias");
         
         sw.append(")\n");
         return sw;
      }
      else
         writtenSet.put(this, writtenSet.size()); // we haven't. Add new entry and continue

      // now serialize...
      sw.append(classification.toString());
      // The '-' marks a member type (FIELD or METHOD) that has no owning class.
      if (!classification.isStatic() && jsClass == null)
         sw.append('-');

      sw.append(' ');
      
      if (locations != null && locations.size() > 0)
      {
         sw.append('@');
         
         boolean bFirst = true;
         
         for (Iterator<CodeLocation> it = locations.iterator(); it.hasNext(); )
         {
            if (!bFirst)
               sw.append(", ");
            
            bFirst = false;
            
            sw.write(it.next().toString());
         }
         
         sw.append(' ');
      }
      
      // slot is null only for the root call from toString.
      if (slot != null && (slot.getComment() != null || slot.getAlias() != null))
      {
         sw.append('(');
         
         if (slot.getComment() != null)
            sw.append("Comment");
         
         if (slot.getAlias() != null)
            sw.append("Alias");
         
         sw.append(") ");
      }
      
      if (instanceOf != null || getConstructorJSClass() != null)
      {
         sw.append('(');
         if (getConstructorJSClass() != null)
            sw.append('C');
         
         if (instanceOf != null)
            sw.append('I');
         
         sw.append(") ");
      }

      boolean empty = true;

      for (Iterator<String> it = slotNameIterator(); it.hasNext(); )
      {
         String key = it.next();
         DocumentedSlot childSlot = getSlot(key);

         // Braces are written only when there is at least one child. A leaf gets just its header
         // and a newline.
         if (empty)
         {
            empty = false;
            sw.append("{\n");
         }

         spaces(sw, indent + 3);

         sw.write(key);
         sw.append(": ");

         childSlot.getValue().writeOn(sw, indent + 3, childSlot, writtenSet);
      }

      if (!empty)
      {
         spaces(sw, indent);
         sw.append('}');
      }
      
      sw.append('\n');

      return sw;
   }
   
   public static interface Visitor
   {
      boolean visit(DocumentedSlot doc) throws Exception;
   }
   
   /**
    * Depth-first walk. The global root slot is offered first, and its children are walked only if
    * the visitor returns true.
    */
   public void visit(Visitor visitor) throws Exception
   {
      if (visitor.visit(DocumentedSlot.makeGlobal(this)))
         visit(visitor, new HashSet<SlotValue>());
   }
   
   private void visit(Visitor visitor, Set<SlotValue> visited) throws Exception
   {
      // Each value is expanded once. The visitor is still called for every slot that reaches an
      // already visited value, but that value's children are not walked again.
      if (visited.add(this))
         for (Iterator<String> it = slotNameIterator(); it.hasNext();)
         {
            String slot = it.next();
            DocumentedSlot child = getSlot(slot);
            
            if (visitor.visit(child))
               child.child.visit(visitor, visited);
         }
   }
   
   /**
    * Breadth-first walk. The visitor sees every queued slot. The visited check comes after the
    * visitor call, so a false return stops only that slot's children from being queued.
    */
   public void visitBF(Visitor visitor) throws Exception
   {
      LinkedList<DocumentedSlot> queue = new LinkedList<DocumentedSlot>();
      HashSet<SlotValue> visited = new HashSet<SlotValue>();
      
      queue.add(DocumentedSlot.makeGlobal(this));
      
      while (!queue.isEmpty())
      {
         DocumentedSlot curSlot = queue.remove();
         SlotValue value = curSlot.getValue();
         
         if (visitor.visit(curSlot))
            if (visited.add(value))
               for (Iterator<String> it = value.slotNameIterator(); it.hasNext();)
                  queue.add(value.getSlot(it.next()));
      }
   }
}
