package com.obnevex.njsdoc.export;

import java.io.PrintStream;
import java.util.Iterator;

/**
 * Writes the documentation as plain text, a line per entity, indented by its nesting.
 */
public class TextExporter
   implements DocumentationExporter
{
   private final PrintStream out;

   private int depth;

   /**
    * Create an exporter.
    *
    * @param out The stream to write to.
    */
   public TextExporter (PrintStream out)
   {
      this.out = out;
   }

   public void writeDocHeader ()
   {
   }

   public void writeDocFooter ()
   {
      out.flush();
   }

   public void startFile (String fileName)
   {
      out.println("file " + fileName);
      depth = 1;
   }

   public void endFile ()
   {
      depth = 0;
   }

   public void startNamespace (Namespace ns)
   {
      line("namespace", ns, null, "");
      depth++;
   }

   public void endNamespace ()
   {
      depth--;
   }

   public void startVariables ()
   {
   }

   public void endVariables ()
   {
   }

   public void writeVariable (Variable var)
   {
      line("variable", var, null, ": " + var.getType());
   }

   public void startFunctions ()
   {
   }

   public void endFunctions ()
   {
   }

   public void writeFunction (Function var)
   {
      line("function", var, var, "");
   }

   public void startClasses ()
   {
   }

   public void endClasses ()
   {
   }

   public void startClass (JSClass type)
   {
      line("class", type, type.asFunction(), type.getBaseName() == null ? "" : " extends " + type.getBaseName());
      depth++;
   }

   public void endClass ()
   {
      depth--;
   }

   public void startFields ()
   {
   }

   public void endFields ()
   {
   }

   public void writeField (JSClass base, Variable field)
   {
      line("field", field, null, ": " + field.getType());
   }

   public void startMethods ()
   {
   }

   public void endMethods ()
   {
   }

   public void writeMethod (JSClass base, Function meth)
   {
      line("method", meth, meth, "");
   }

   /**
    * Write the line of an entity.
    *
    * @param kind The kind of entity.
    * @param entity The entity.
    * @param function The entity as a function, or null if it is none.
    * @param suffix The text after the name and signature.
    */
   private void line (String kind, Entity entity, Function function, String suffix)
   {
      StringBuilder buf = new StringBuilder();
      for (int i = 0; i < depth; i++)
         buf.append("   ");
      buf.append(kind).append(' ').append(entity.getFullName());
      if (function != null)
      {
         buf.append('(');
         for (Iterator<Argument> it = function.getArgumentIterator(); it.hasNext(); )
         {
            Argument arg = it.next();
            buf.append(arg.getName()).append(": ").append(arg.getType()).append(it.hasNext() ? ", " : "");
         }
         buf.append("): ").append(function.getReturnType());
      }
      buf.append(suffix);
      text(buf, " - ", entity.getDescription());
      if (function != null)
      {
         text(buf, " returns: ", function.getReturnDescription());
         text(buf, " example: ", function.getExample());
      }
      for (Iterator<String> it = entity.getSeeAlsoIterator(); it.hasNext(); )
         text(buf, " see: ", it.next());
      for (Iterator<Tag> it = entity.getUnknownTagIterator(); it.hasNext(); )
      {
         Tag tag = it.next();
         if (function == null || !"example".equals(tag.getTagName()))
            text(buf.append(" @").append(tag.getTagName()), " ", tag.getText());
      }
      String separator = " (";
      for (Iterator<?> it = entity.getLocationIterator(); it.hasNext(); separator = ", ")
         buf.append(separator).append(it.next());
      out.println(entity.hasLocations() ? buf.append(')') : buf);
   }

   /**
    * Append a text on one line after a prefix, if the text is not empty.
    */
   private static StringBuilder text (StringBuilder buf, String prefix, String text)
   {
      if (text.length() > 0)
         buf.append(prefix).append(text.replaceAll("\\s*\n\\s*", " "));
      return buf;
   }
}
