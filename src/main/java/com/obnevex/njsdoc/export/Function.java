/*
 * Adapts a documented slot to the exporter's function view by reading the "ret", "example" and
 * "arg" tags that the Entity base class parses. Missing tags give defaults: "any" for the return
 * type and "" for text. With no "arg" tags, argument names come from the slot value's JavaScript
 * definition instead.
 */
package com.obnevex.njsdoc.export;

import com.obnevex.njsdoc.DocumentedSlot;
import com.obnevex.njsdoc.Entity;
import com.obnevex.njsdoc.ProblemRequestor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Function extends Entity implements DocumentationExporter.Function
{
   public Function(String name, DocumentedSlot doc, ProblemRequestor problemRequestor)
   {
      super(name, doc, problemRequestor);
   }

   public String getReturnType()
   {
      // The "ret" tag is cast to RetTag, so any tag stored under that name must be a RetTag.
      RetTag tag = (RetTag)findTag("ret");
      
      if (tag != null)
         return tag.getType();
      else
         return "any";
   }

   public String getReturnDescription()
   {
      RetTag tag = (RetTag)findTag("ret");
      
      if (tag != null)
         return tag.getText();
      else
         return "";
   }

   public boolean hasReturn()
   {
      return findTag("ret") != null;
   }

   public String getExample()
   {
      NamedTag tag = findTag("example");
      
      if (tag != null)
         return tag.getText();
      else
         return "";
   }

   public Iterator<DocumentationExporter.Argument> getArgumentIterator()
   {
      // Each call rebuilds the list through getArguments, so every iterator sees a fresh copy.
      return getArguments().iterator();
   }

   public List<DocumentationExporter.Argument> getArguments()
   {
      List<DocumentationExporter.Argument> arguments = new ArrayList<DocumentationExporter.Argument>();
      
      for (Iterator<NamedTag> itTag = tags.iterator(); itTag.hasNext(); )
      {
         NamedTag tag = itTag.next();
         
         // Documented arguments keep the order of the tags and are cast to ArgTag.
         if ("arg".equals(tag.getTagName()))
            arguments.add((ArgTag)tag);
      }
      
      // without documented arguments, fall back to the names from the JS definition
      if (arguments.isEmpty())
      {
         // For example, names {"a", "b"} yield two arguments named a and b, each typed "any" with
         // empty text.
         String[] args = doc.getValue().getArgumentNames();
         
         for (int i = 0; i < args.length; ++i)
         {
            // A final local lets the anonymous Argument capture this iteration's name.
            final String argName = args[i];
            
            arguments.add(new DocumentationExporter.Argument() {
               public String getTagName()
               {
                  return "arg";
               }
               
               public String getText()
               {
                  return "";
               }
               
               public String getName()
               {
                  assert argName != null;
                  return argName;
               }
               
               public String getType()
               {
                  return "any";
               }
            });
         }
      }
      
      return arguments;
   }
}
