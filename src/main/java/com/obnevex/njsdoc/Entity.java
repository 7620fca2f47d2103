package com.obnevex.njsdoc;

import com.obnevex.njsdoc.export.DocumentationExporter;
import com.obnevex.njsdoc.export.Namespace;
import com.obnevex.njsdoc.org.mozilla.javascript.CodeLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps the documented entity, providing clients of the documentation report with useful information.
 */
public class Entity
   implements DocumentationExporter.Entity
{
   private static final Pattern FIRST_LINE_PATTERN;
   private static final Pattern OTHER_LINE_PATTERN;

   private static final Pattern ARG_PATTERN;
   private static final Pattern RET_PATTERN;
   private static final Map<String, String> SYNONYM_MAP;

   static
   {
      // Removes leading and trailing comment tags.  Can't handle
      // indenting asterisked ASCII art or nested comments, but
      // who cares about those?
      String ws = "[\\s&&[^\n]]";
      String commentStart = "^" + ws + "*/\\*\\*" + ws + "*";
      String lineStart = "(?:" + ws + "*\\*)?" + ws + "*";
      String body = "(.*)";
      String lineEnd = ws + "*((?:\\*/" + ws + "*$)|\n)";
      FIRST_LINE_PATTERN = Pattern.compile(commentStart + body + lineEnd);
      OTHER_LINE_PATTERN = Pattern.compile(lineStart + body + lineEnd);

      // Computes the proper name/type for arguments and return values.
      String type = "\\{([\\w\\$\\(\\)\\[\\]\\|\\.,]+)\\}";
      String rest = "([\\S\\s]*)";

      // An argument name is an identifier of word characters and dollar signs,
      // optionally qualified once and optionally followed by a default value,
      // or "..." for variable arguments.
      String argDefaultValue = "(?:\"[#\\w\\$]+\"|[#\\w\\$]+)";
      // Examples: "x", "a.b", "[opt=5]", "[s=\"v\"]" and "...". The opening bracket is group 2;
      // the closing bracket is optional and need not match.
      String argName = "(\\[)?([\\w\\$]+(?:\\.[\\w\\$]+)?(?:=" +
         argDefaultValue + ")?|\\.\\.\\.)\\]?";
      // Groups: 1 is the type, 2 the optional-argument bracket, 3 the name, 4 the description,
      // which may span lines.
      ARG_PATTERN = Pattern.compile("^\\s*(?:" + type + "\\s+)?(?:" +
                                    argName + ")(?:\\s+" + rest + ")?$");
      RET_PATTERN = Pattern.compile("^\\s*(?:" + type + "\\s+)?" +
                                    rest + "$");
      // Synonyms map to the canonical names arg and ret. Any other tag name is used as written.
      SYNONYM_MAP = new HashMap<String, String>();
      SYNONYM_MAP.put("return", "ret");
      SYNONYM_MAP.put("returns", "ret");
      SYNONYM_MAP.put("argument", "arg");
      SYNONYM_MAP.put("param", "arg");
      SYNONYM_MAP.put("parameter", "arg");
   }

   /**
    * The line contains a tag if the line matches this pattern.
    * The result of {@link Matcher#group(int)} will contain
    * e.g. "param", or null.
    */
   private final static Pattern LINE_PATTERN = Pattern.compile("^(?:\\s*@(\\w+)(?: |$))?(.*)$");

   /**
    * The entity name.
    */
   protected String name;

   /**
    * The named entity tags.
    */
   protected List<NamedTag> tags = new ArrayList<NamedTag>();

   /**
    * The description tag.
    */
   private Tag description = new DescriptionTag();

   /**
    * The documented entity parent, null if no parent is known.
    */
   protected Namespace parent;

   /**
    * The documented slot.
    */
   protected DocumentedSlot doc;
   
   /**
    * The requestor of problems.
    */
   protected final ProblemRequestor requestor;

   /**
    * Create a documented entity.
    *
    * @param name The entity name. Can be any string, and will be used in
    * the output directly.
    * @param doc The slot representing the entity.
    * @param problemRequestor The requestor of parsing problems.
    * @throws IllegalStateException If the name is null.
    */
   public Entity (String name, DocumentedSlot doc, ProblemRequestor problemRequestor)
   {
      // The empty name is replaced before the check, so only a null name raises the exception.
      if ("".equals(name))
         name = "<empty string>";
      this.name = name;
      this.doc = doc;
      this.requestor = problemRequestor;

      if (name == null || name.length() == 0)
         throw new IllegalStateException("Name is required");

      // Parse errors are reported with the comment's location instead of being thrown. Tags added
      // before the failure are kept.
      if (doc.getComment() != null)
      {
         try
         {
            addComment(doc.getComment());
         }
         catch (NJSDocException e)
         {
            e.setLocation(doc.getCommentLocation());
            problemRequestor.acceptProblem(e);
         }
      }
   }

   /**
    * Strip the comment delimiters and leading asterisks from a documentation comment.
    *
    * @param comment The comment, in JSDoc format, including comment tags.
    * @return The comment text, or null if the comment is not a documentation comment.
    */
   public static String getCommentText (String comment)
   {
      StringBuilder buf = new StringBuilder(comment.length());
      Matcher m = FIRST_LINE_PATTERN.matcher(comment);
      if (!m.find(0))
         return null;
      String text = m.group(1);
      String eol = m.group(2);
      int offset = m.end();
      buf.append(text);
      buf.append('\n');
      m = OTHER_LINE_PATTERN.matcher(comment);
      while (eol.length() == 1 && eol.charAt(0) == '\n')
      {
         if (!m.find(offset))
            return null;
         text = m.group(1);
         eol = m.group(2);
         buf.append(text);
         buf.append('\n');
         offset = m.end();
      }

      //
      // Ensure a closing comment line.
      buf.append('\n');

      return buf.toString();
   }

   /**
    * Accept a comment, separate the tags.
    *
    * @param s The comment, in JSDoc format, stripped of heading and trailing comment tags.
    */
   private void addComment (String s)
   {
      // split drops trailing empty strings, so trailing blank lines add nothing.
      String[] lines = s.split("\n");
      StringBuilder buf = new StringBuilder(s.length());
      Tag curTag = description;

      for (int i = 0; i < lines.length; i++)
      {
         Matcher m = LINE_PATTERN.matcher(lines[i]);
         m.find();
         String tag = m.group(1);
         String text = m.group(2);

         // A tag line flushes the buffered text into the previous tag (the description at first),
         // then starts a new tag. Text after the tag name on the same line begins the new tag's
         // text.
         if (tag != null)
         {
            // Create a new tag.
            curTag.append(buf.toString()); // Update previous tag
            buf.setLength(0);
            curTag = nextTag(tag);
         }
         // Else, continue appending to previous tag.

         buf.append(text);
         buf.append('\n');
      }

      // Ensure a closing comment line.
      buf.append('\n');
      // Each tag receives its whole text in one append call, possibly over several lines, which
      // the arg and ret patterns allow.
      curTag.append(buf.toString());
   }

   /**
    * Create the next named tag for this entity.
    *
    * @param tagName The tag name.
    */
   private NamedTag nextTag (String tagName)
   {
      NamedTag tag;

      if (SYNONYM_MAP.containsKey(tagName))
         tagName = SYNONYM_MAP.get(tagName);
      if ("arg".equals(tagName))
         tag = new ArgTag();
      else if ("ret".equals(tagName))
         tag = new RetTag();
      else
         tag = new NamedTag(tagName);

      // Every tag, including arg and ret tags, is kept in source order.
      tags.add(tag);
      return tag;
   }

   /**
    * Get the entity name.
    *
    * @return The entity name.
    */
   public String getName ()
   {
      return name;
   }

   /**
    * Get the full-name of the namespace.
    *
    * @return The namespace name.
    * @see Namespace#getFullName().
    */
   public String getNamespace ()
   {
      // Requires setParent to have been called; unlike getFullName, a null parent is not handled
      // here.
      return parent.getFullName();
   }

   /**
    * Set the parent to this slot.
    *
    * @param ns The parent to this slot.
    */
   public void setParent (Namespace ns)
   {
      parent = ns;
   }

   /**
    * Get the entity full-name.
    *
    * @return The documented entity full-name.
    */
   public String getFullName ()
   {
      // A global or missing parent gives the bare name. Otherwise, e.g. entity "b" in namespace
      // "a" gives "a.b".
      if (parent == null || parent.isGlobal())
         return name;
      return parent.getFullName() + "." + getName();
   }

   /**
    * Get the entity description.
    *
    * @return The entity description, i.e. documentation comment without tags.
    */
   public String getDescription ()
   {
      return description.toString();
   }

   /**
    * Return true if this entity has locations where it is declared/assigned.
    *
    * @return True if so.
    */
   public boolean hasLocations ()
   {
      return !doc.getLocations().isEmpty();
   }

   /**
    * Get an iterator of CodeLocation.
    *
    * @return An Iterator with CodeLocations, in sorted order.
    */
   public Iterator<CodeLocation> getLocationIterator ()
   {
      // The TreeSet sorts the locations and drops duplicates; this requires CodeLocation to be
      // comparable.
      return new TreeSet<CodeLocation>(doc.getLocations()).iterator();
   }

   /**
    * Return true if this entity has associated @see tags.
    *
    * @return True or false.
    */
   public boolean hasSeeAlso ()
   {
      return getSeeAlsoIterator().hasNext();
   }

   /**
    * Get an iterator of strings.
    *
    * @return An Iterator with entity names.
    */
   public Iterator<String> getSeeAlsoIterator ()
   {
      final List<String> s = new ArrayList<String>();
      for (Iterator<NamedTag> it = tags.iterator(); it.hasNext();)
      {
         NamedTag tag = it.next();
         if ("see".equals(tag.getTagName()))
         {
            s.add(tag.getText());
         }
      }

      return s.iterator();
   }

   /**
    * Find a tag with the specified name, or null if no such tag.
    *
    * @return The tag or null.
    */
   protected NamedTag findTag (String name)
   {
      for (Iterator<NamedTag> it = tags.iterator(); it.hasNext();)
      {
         NamedTag tag = it.next();
         if (name.equals(tag.getTagName()))
            return tag;
      }

      return null;
   }

   /**
    * Return true if this entity has associated unknown tags.
    *
    * @return True or false.
    */
   public boolean hasUnknownTags ()
   {
      return getUnknownTagIterator().hasNext();
   }

   /**
    * Get an iterator containing unknown tags.
    *
    * @return An Iterator with the tags.
    */
   public Iterator<DocumentationExporter.Tag> getUnknownTagIterator ()
   {
      final List<DocumentationExporter.Tag> all =
         new ArrayList<DocumentationExporter.Tag>(tags);
      for (Iterator<DocumentationExporter.Tag> it = all.iterator(); it.hasNext();)
      {
         DocumentationExporter.Tag tag = it.next();
         // Only exact NamedTag instances other than see are kept. ArgTag and RetTag are
         // subclasses, so the exact class comparison excludes them.
         if (tag.getClass() == NamedTag.class && !"see".equals(tag.getTagName()))
            continue;
         it.remove();
      }

      return all.iterator();
   }

   /**
    * A documentation tag.
    */
   private abstract class Tag
   {
      /**
       * Append a string of documentation content to the tag.
       *
       * @param txt The documentation text.
       */
      public abstract void append (String txt);
   }

   /**
    * A description tag.
    */
   private class DescriptionTag
      extends Tag
   {
      /**
       * The tag contents buffer.
       */
      StringBuilder buf = new StringBuilder();

      /**
       * Append a string of documentation content to the tag.
       *
       * @param txt The documentation text.
       */
      public void append (String txt)
      {
         buf.append(txt);
         buf.append('\n');
      }

      /**
       * Get the documentation content.
       *
       * @return The documentation text.
       */
      public String toString ()
      {
         // Trimmed so the blank lines added while parsing do not show.
         return buf.toString().trim();
      }
   }

   /**
    * A generic named tag.
    */
   public class NamedTag
      extends Tag
      implements DocumentationExporter.Tag
   {
      /**
       * The tag name.
       */
      private String name;

      /**
       * The tag text.
       */
      private String value = "";

      /**
       * Create a new tag with the specified name.
       *
       * @param s The tag name without the leading @, e.g. see.
       */
      public NamedTag (String s)
      {
         this.name = s;
      }

      /**
       * Get the tag text.
       *
       * @return The tag text.
       */
      public String getText ()
      {
         return value.trim();
      }

      /**
       * Get the tag name.
       *
       * @return The tag name.
       */
      public String getTagName ()
      {
         return name;
      }

      /**
       * Append a string of documentation content to the tag.
       *
       * @param txt The documentation text.
       */
      public void append (String txt)
      {
         // Successive appends concatenate; getText trims the result.
         value += txt;
      }
   }

   /**
    * A @ret tag.
    */
   public class RetTag
      extends NamedTag
   {
      /**
       * The type of the return value.
       */
      private String type = "any";

      /**
       * Create a new tag.
       */
      public RetTag ()
      {
         super("ret");
      }

      /**
       * Create a new tag.
       *
       * @param tag The tag name to use for the base class.
       */
      protected RetTag (String tag)
      {
         super(tag);
      }

      /**
       * Append a string of documentation content to the tag.
       *
       * @param txt The documentation text.
       * @throws NJSDocException If syntax is incorrect.
       */
      public void append (String txt)
      {
         Matcher m = RET_PATTERN.matcher(txt);
         if (!m.find())
         {
            throw new NJSDocException("Unexpected @ret syntax \"" +
                                      txt.trim() + "\"");
         }
         String type = m.group(1);
         String desc = m.group(2);

         // The type stays "any" unless a "{type}" prefix is given.
         if (type != null)
         {
            this.type = type;
         }

         super.append(desc);
      }

      /**
       * Get the type of the return value.
       *
       * @return One of the provided types, e.g. any, or string
       */
      public String getType ()
      {
         return type;
      }
   }

   /**
    * An @arg tag.
    */
   public class ArgTag
      extends NamedTag
      implements DocumentationExporter.Argument
   {
      /**
       * The type of the argument.
       */
      private String type = "any";

      /**
       * The argument name; unnamed when the tag's syntax is wrong.
       */
      private String name = "unnamed";

      /**
       * A flag that is set on optional arguments.
       */
      private boolean optional;

      /**
       * Create a new tag.
       */
      public ArgTag ()
      {
         super("arg");
      }

      /**
       * Append a string of documentation content to the tag.
       *
       * @param txt The documentation text.
       * @throws NJSDocException If syntax is incorrect.
       */
      public void append (String txt)
      {
         Matcher m = ARG_PATTERN.matcher(txt);
         if (!m.find())
         {
            throw new NJSDocException("Unexpected @arg syntax \"" +
                                      txt.trim() + "\"");
         }
         String type = m.group(1);
         // A leading "[" marks the argument optional, e.g. "[x] text" gives name "x", shown as
         // "[x]".
         optional = m.group(2) != null;
         name = m.group(3);
         String desc = m.group(4);

         // TODO add a tag object for reporting warnings or increase
         // syntax strictness
         if (name == null || name.length() == 0)
            name = "unnamed";
         if (type != null)
            this.type = type;

         super.append(desc);
      }
      
      /**
       * Get the name of the argument.
       *
       * @return The argument name, in brackets if optional.
       */
      public String getName ()
      {
         assert (name != null);
         return (optional ? "[" + name + "]" : name);
      }

      /**
       * Get the type of the argument.
       *
       * @return One of the provided types, e.g. any, or string
       */
      public String getType ()
      {
         return type;
      }
   }
}
