package com.obnevex.njsdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.obnevex.njsdoc.export.DocumentationExporter;
import com.obnevex.njsdoc.export.Function;
import com.obnevex.njsdoc.org.mozilla.javascript.CodeLocation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * The comment rules that the documentation rests on.
 */
public class EntityTest
{
   /**
    * JUnit builds a new test instance for each test method, so each test starts with an empty
    * list.
    */
   private final List<NJSDocException> problems = new ArrayList<NJSDocException>();

   private Function function (String comment, String... argNames)
   {
      // A null comment is passed on as null rather than parsed, and the lib.js:3 location is what
      // prefixes every reported problem message.
      DocumentedSlot slot = new DocumentedSlot("add", new SlotValue(argNames, -1),
         comment == null ? null : Entity.getCommentText(comment), new CodeLocation("lib.js", 3), null);
      return new Function("add", slot, problems::add);
   }

   private static String args (Function function)
   {
      StringBuilder buf = new StringBuilder();
      for (Iterator<DocumentationExporter.Argument> it = function.getArgumentIterator(); it.hasNext(); )
      {
         DocumentationExporter.Argument arg = it.next();
         // Each argument becomes name:type:text followed by a semicolon; for example, an
         // undocumented parameter a gives "a:any:;".
         buf.append(arg.getName()).append(':').append(arg.getType()).append(':').append(arg.getText()).append(';');
      }
      return buf.toString();
   }

   @Test
   public void commentTextStripsDelimitersAndAsterisks ()
   {
      // The expected strings pin the exact stripped output, including the trailing space and the
      // newlines that stripping leaves behind.
      assertEquals("Adds. \n\n", Entity.getCommentText("/** Adds. */"));
      assertEquals("\nLine one.\nLine two.\n\n\n", Entity.getCommentText("/**\n * Line one.\n * Line two.\n */"));
      // A comment opened with a single asterisk is not a documentation comment, so no text is
      // returned.
      assertNull(Entity.getCommentText("/* plain */"));
   }

   @Test
   public void tagsAreParsedIntoTheirGetters ()
   {
      Function f = function("/**\n * Adds things.\n * @param {String} name The name.\n * @param [b=0] Optional.\n"
         + " * @returns {Number} The sum.\n * @see other\n * @example add(\"x\")\n * @since 1.0\n */", "x");
      assertEquals("Adds things.", f.getDescription());
      // An optional parameter keeps its brackets and default in its name, and with no braced type
      // its type reads any.
      assertEquals("name:String:The name.;[b=0]:any:Optional.;", args(f));
      assertEquals("Number", f.getReturnType());
      assertEquals("The sum.", f.getReturnDescription());
      assertEquals("add(\"x\")", f.getExample());
      assertEquals("other", f.getSeeAlsoIterator().next());
      StringBuilder unknown = new StringBuilder();
      for (Iterator<DocumentationExporter.Tag> it = f.getUnknownTagIterator(); it.hasNext(); )
      {
         DocumentationExporter.Tag tag = it.next();
         unknown.append(tag.getTagName()).append(' ').append(tag.getText()).append(';');
      }
      // @example and @since are both listed as unknown tags, even though the example text is also
      // returned by getExample.
      assertEquals("example add(\"x\");since 1.0;", unknown.toString());
      assertEquals(0, problems.size());
   }

   @Test
   public void aTagAloneOnItsLineIsStillATag ()
   {
      // The @returns type and text may continue on the next comment line, and a bare @deprecated
      // still counts as a tag.
      Function f = function("/**\n * Adds.\n * @deprecated\n * @returns\n *    {Number} The sum.\n */");
      assertEquals("Adds.", f.getDescription());
      assertEquals("deprecated", f.getUnknownTagIterator().next().getTagName());
      assertEquals("Number", f.getReturnType());
      assertEquals("The sum.", f.getReturnDescription());
   }

   @Test
   public void argumentsFallBackToTheFunctionParameters ()
   {
      // With no @param tags, the arguments come from the function's own parameter names, each
      // typed any with empty text; without @returns, hasReturn is false yet the return type still
      // reads any.
      Function f = function("/** Adds. */", "a", "b");
      assertEquals("a:any:;b:any:;", args(f));
      assertFalse(f.hasReturn());
      assertEquals("any", f.getReturnType());
   }

   @Test
   public void malformedParamIsReportedWithItsLocation ()
   {
      // A @param with a type but no name reports one problem at the slot's location and yields an
      // argument named unnamed, while the description is still parsed.
      Function f = function("/**\n * Adds.\n * @param {String}\n */");
      assertEquals(1, problems.size());
      assertEquals("lib.js:3: Unexpected @arg syntax \"{String}\"", problems.get(0).getMessage());
      assertEquals("Adds.", f.getDescription());
      assertEquals("unnamed:any:;", args(f));
   }
}
