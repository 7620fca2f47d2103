package com.obnevex.njsdoc.org.mozilla.javascript;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Token;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.Assignment;
import org.mozilla.javascript.ast.Comment;
import org.mozilla.javascript.ast.ElementGet;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NodeVisitor;
import org.mozilla.javascript.ast.NumberLiteral;
import org.mozilla.javascript.ast.ObjectLiteral;
import org.mozilla.javascript.ast.ObjectProperty;
import org.mozilla.javascript.ast.PropertyGet;
import org.mozilla.javascript.ast.Scope;
import org.mozilla.javascript.ast.StringLiteral;
import org.mozilla.javascript.ast.VariableInitializer;
import org.mozilla.javascript.debug.DebuggableScript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Rhino context, with the calls that the documenter needs beside Rhino's own.
 */
public class Context
   extends org.mozilla.javascript.Context
{
   /**
    * The hidden function that assigns a property and reports it: (object, key, value, file, line).
    */
   private static final String SET = "__njsdocSet";

   /**
    * The hidden function that reports a variable: (global, name, value, file, line), returning value.
    */
   private static final String VAR = "__njsdocVar";

   /**
    * The hidden function that reports the properties of a new object: (object, file, key, line, ...).
    */
   private static final String OBJECT = "__njsdocObject";

   /**
    * Not created: only the static members are used.
    */
   private Context ()
   {
      super(ContextFactory.getGlobal());
   }

   /**
    * Get the location of a function: its file and its first line.
    *
    * @param script The debuggable view of the function.
    * @return The code location.
    */
   public static CodeLocation getCodeLocation (DebuggableScript script)
   {
      return new CodeLocation(script.getSourceName(), Arrays.stream(script.getLineNumbers()).min().orElse(0));
   }

   /**
    * Evaluate one file's source in a scope, interpreted and with debug information. The listener
    * gets each documentation comment, then each assignment as the script runs.
    *
    * @param scope The global scope.
    * @param source The script source.
    * @param sourceName The file name.
    * @param listener The listener.
    * @return The result of the script.
    */
   public static Object evaluateString (final ScriptableObject scope, String source, String sourceName, final ExecutionListener listener)
   {
      org.mozilla.javascript.Context cx = enter();
      try
      {
         cx.setOptimizationLevel(-1);
         cx.setGeneratingDebug(true);
         CompilerEnvirons env = new CompilerEnvirons();
         env.initFromContext(cx);
         env.setRecordingComments(true);
         AstRoot root = new Parser(env).parse(source, sourceName, 1);
         Instrumenter instrumenter = new Instrumenter(source, sourceName);
         instrumenter.storeComments(root, listener);
         root.visit(instrumenter);

         ScriptableObject.defineProperty(scope, SET, new LambdaFunction(scope, SET, 5, (c, s, thisObj, args) ->
         {
            Object slotName = slotName(args[1]);
            ScriptRuntime.setObjectElem(args[0], slotName, args[2], c, scope);
            listener.slotAssigned(args[0], slotName, args[2], location(args[3], args[4]));
            return args[2];
         }), ScriptableObject.DONTENUM);
         ScriptableObject.defineProperty(scope, VAR, new LambdaFunction(scope, VAR, 5, (c, s, thisObj, args) ->
         {
            listener.slotAssigned(Boolean.TRUE.equals(args[0]) ? scope : null, args[1], args[2], location(args[3], args[4]));
            return args[2];
         }), ScriptableObject.DONTENUM);
         ScriptableObject.defineProperty(scope, OBJECT, new LambdaFunction(scope, OBJECT, 2, (c, s, thisObj, args) ->
         {
            Scriptable object = (Scriptable)args[0];
            for (int i = 2; i < args.length; i += 2)
            {
               Object slotName = slotName(args[i]);
               Object value = slotName instanceof Integer ? ScriptableObject.getProperty(object, (Integer)slotName)
                  : ScriptableObject.getProperty(object, (String)slotName);
               listener.slotAssigned(object, slotName, value, location(args[1], args[i + 1]));
            }
            return object;
         }), ScriptableObject.DONTENUM);

         return cx.evaluateString(scope, instrumenter.getSource(), sourceName, 1, null);
      }
      finally
      {
         exit();
      }
   }

   /**
    * Convert a property key to the slot name that getIds gives: an Integer index, else a String.
    */
   private static Object slotName (Object key)
   {
      ScriptRuntime.StringIdOrIndex id = ScriptRuntime.toStringIdOrIndex(key);
      return id.getStringId() == null ? (Object)id.getIndex() : id.getStringId();
   }

   /**
    * Make a location from the file and line that the instrumented code passes.
    */
   private static CodeLocation location (Object file, Object line)
   {
      return new CodeLocation((String)file, ((Number)line).intValue());
   }

   /**
    * Rewrites a script so that each assignment calls a hidden function, in place: the edits add
    * no line break and remove none, so every line keeps its number.
    */
   private static final class Instrumenter
      implements NodeVisitor
   {
      /**
       * An insertion of text before the source character at a position.
       */
      private static final class Edit
      {
         final int position;
         /**
          * At the same position: closing edits (inner nodes first), then edits within a node, then
          * opening edits (outer nodes first).
          */
         final int order;
         final String text;

         Edit (int position, int order, String text)
         {
            this.position = position;
            this.order = order;
            this.text = text;
         }
      }

      private final String source;
      private final String sourceName;
      private final String file;
      private final List<Integer> lineStarts = new ArrayList<Integer>();
      private final List<Edit> edits = new ArrayList<Edit>();
      private final boolean[] deleted;
      private int nodes;

      Instrumenter (String source, String file)
      {
         this.source = source;
         this.sourceName = file;
         this.file = quote(file);
         deleted = new boolean[source.length()];
         lineStarts.add(0);
         for (int i = 0; i < source.length(); i++)
            if (source.charAt(i) == '\n')
               lineStarts.add(i + 1);
      }

      /**
       * Give each documentation comment to the listener, at the line of the first code after it.
       */
      void storeComments (AstRoot root, ExecutionListener listener)
      {
         if (root.getComments() == null)
            return;
         Map<Integer, Integer> commentEnds = new HashMap<Integer, Integer>();
         for (Comment comment : root.getComments())
            commentEnds.put(comment.getAbsolutePosition(), end(comment));
         for (Comment comment : root.getComments())
         {
            if (comment.getCommentType() != Token.CommentType.JSDOC)
               continue;
            int position = end(comment);
            while (position < source.length())
            {
               if (commentEnds.containsKey(position))
                  position = commentEnds.get(position);
               else if (Character.isWhitespace(source.charAt(position)) || Character.isSpaceChar(source.charAt(position)))
                  position++;
               else
                  break;
            }
            listener.storeComment(comment.getValue(), new CodeLocation(sourceName, line(position)));
         }
      }

      public boolean visit (AstNode node)
      {
         nodes++;
         if (node instanceof Assignment && node.getType() == Token.ASSIGN)
         {
            Assignment assignment = (Assignment)node;
            AstNode left = assignment.getLeft();
            String tail = tail(node);
            if (left instanceof Name)
            {
               report((Name)left, assignment.getRight(), tail);
            }
            else if (left instanceof PropertyGet || left instanceof ElementGet)
            {
               if (left instanceof PropertyGet)
               {
                  Name property = ((PropertyGet)left).getProperty();
                  replace(left.getAbsolutePosition() + ((PropertyGet)left).getOperatorPosition(), 1, "," + quote(property.getIdentifier()));
                  replace(property.getAbsolutePosition(), property.getLength(), "");
               }
               else
               {
                  // Rhino keeps the bracket positions absolute.
                  replace(((ElementGet)left).getLb(), 1, ",");
                  replace(((ElementGet)left).getRb(), 1, "");
               }
               replace(node.getAbsolutePosition() + assignment.getOperatorPosition(), 1, ",");
               edits.add(new Edit(node.getAbsolutePosition(), nodes, SET + "("));
               edits.add(new Edit(end(node), -nodes, tail));
            }
         }
         else if (node instanceof VariableInitializer)
         {
            VariableInitializer initializer = (VariableInitializer)node;
            if (initializer.getTarget() instanceof Name && initializer.getInitializer() != null)
               report((Name)initializer.getTarget(), initializer.getInitializer(), tail(node));
         }
         else if (node instanceof FunctionNode)
         {
            FunctionNode function = (FunctionNode)node;
            Name name = function.getFunctionName();
            if (name != null && function.getFunctionType() != FunctionNode.FUNCTION_EXPRESSION)
               edits.add(new Edit(end(node), -nodes, "if(" + VAR + "(" + isGlobal(function, name.getIdentifier()) + ","
                  + quote(name.getIdentifier()) + "," + name.getIdentifier() + tail(node) + ");"));
         }
         else if (node instanceof ObjectLiteral && !((ObjectLiteral)node).isDestructuring())
         {
            StringBuilder tail = new StringBuilder();
            for (ObjectProperty property : ((ObjectLiteral)node).getElements())
            {
               AstNode key = property.getLeft();
               String keyName = key instanceof Name ? ((Name)key).getIdentifier()
                  : key instanceof StringLiteral ? ((StringLiteral)key).getValue()
                  : key instanceof NumberLiteral ? ScriptRuntime.numberToString(((NumberLiteral)key).getNumber(), 10)
                  : null;
               if (keyName != null && !property.isGetterMethod() && !property.isSetterMethod())
                  tail.append(',').append(quote(keyName)).append(',').append(line(property.getAbsolutePosition()));
            }
            if (tail.length() > 0)
            {
               edits.add(new Edit(node.getAbsolutePosition(), nodes, OBJECT + "("));
               edits.add(new Edit(end(node), -nodes, "," + file + tail + ")"));
            }
         }
         return true;
      }

      /**
       * Get the end of a hidden function call: the file and the line where a node starts.
       */
      private String tail (AstNode node)
      {
         return "," + file + "," + line(node.getAbsolutePosition()) + ")";
      }

      /**
       * Wrap the value of a variable assignment in a report of it.
       */
      private void report (Name name, AstNode value, String tail)
      {
         edits.add(new Edit(value.getAbsolutePosition(), nodes,
            VAR + "(" + isGlobal(name, name.getIdentifier()) + "," + quote(name.getIdentifier()) + ","));
         edits.add(new Edit(end(value), -nodes, tail));
      }

      /**
       * Delete source characters and put text in their place.
       */
      private void replace (int position, int length, String text)
      {
         for (int i = 0; i < length; i++)
            deleted[position + i] = true;
         edits.add(new Edit(position, 0, text));
      }

      /**
       * Check if a name seen at a node is global: declared in the script, or not declared at all.
       */
      private static boolean isGlobal (AstNode node, String name)
      {
         Scope scope = node.getEnclosingScope();
         Scope defining = scope == null ? null : scope.getDefiningScope(name);
         return defining == null || defining instanceof AstRoot;
      }

      private static int end (AstNode node)
      {
         return node.getAbsolutePosition() + node.getLength();
      }

      private int line (int position)
      {
         int index = Collections.binarySearch(lineStarts, position);
         return index >= 0 ? index + 1 : -index - 1;
      }

      /**
       * Quote a string as a JavaScript string literal with no line break in it.
       */
      private static String quote (String text)
      {
         StringBuilder buf = new StringBuilder("\"");
         for (char c : text.toCharArray())
         {
            if (c == '"' || c == '\\' || c < 0x20 || c > 0x7e)
               buf.append(String.format("\\u%04x", (int)c));
            else
               buf.append(c);
         }
         return buf.append('"').toString();
      }

      /**
       * Get the source with all the edits made.
       */
      String getSource ()
      {
         edits.sort(Comparator.comparingInt((Edit e) -> e.position).thenComparingInt(e -> e.order));
         StringBuilder buf = new StringBuilder(source.length() * 2);
         int next = 0;
         for (int i = 0; i <= source.length(); i++)
         {
            for (; next < edits.size() && edits.get(next).position == i; next++)
               buf.append(edits.get(next).text);
            if (i < source.length() && !deleted[i])
               buf.append(source.charAt(i));
         }
         return buf.toString();
      }
   }
}
