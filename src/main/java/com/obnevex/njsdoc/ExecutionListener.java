package com.obnevex.njsdoc;

import com.obnevex.njsdoc.org.mozilla.javascript.CodeLocation;
import org.mozilla.javascript.Undefined;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A listener that stores the assignments seen.
 */
public class ExecutionListener
   implements com.obnevex.njsdoc.org.mozilla.javascript.ExecutionListener
{
   /**
    * The map of primitives to their assignment points.
    */
   private MultiMap<Object, CodeLocation> valueLocationMap = new MultiMap<Object, CodeLocation>();

   /**
    * The locations of the slots in the code, for finding where something is declared
    * and used. This may be the same as the value assignment points.
    *
    * For the following:
    * <pre><code>
    *   lhs.slot = value;
    * </code></pre>
    * the key is {@link Pair}(lhs, slot) and the values are pairs of the assignment code location and its file.
    */
   private MultiMap<Pair<Object, Object>, Pair<CodeLocation, String>> slotLocationMap =
      new MultiMap<Pair<Object, Object>, Pair<CodeLocation, String>>();

   /**
    * The comments map. The key is the location of the first line of the commented entity.
    */
   private Map<CodeLocation, String> commentLocationMap = new HashMap<CodeLocation, String>();

   /**
    * The current file for which to gather information.
    */
   private String currentFile;

   /**
    * Record a slot assignment.
    *
    * @param lhs The object whose slot is assigned.
    * @param slotName The slot name.
    * @param rhs The assigned value.
    * @param location The location of the assignment.
    */
   public void slotAssigned (Object lhs, Object slotName, Object rhs, CodeLocation location)
   {
      // Primitive values are never tracked by value location.
      if (isInterestingPrimitive(rhs))
      {
         valueLocationMap.add(rhs, location);
      }
      // Assignments without a target object or slot name give no slot location. The file is
      // whatever startFile last set, null before the first call.
      if (lhs != null && slotName != null)
      {
         slotLocationMap.add(new Pair<Object, Object>(lhs, slotName), new Pair<CodeLocation, String>(location, currentFile));
      }
   }

   /**
    * Store a string corresponding to a comment.
    *
    * @param commentText A comment string.
    * @param codeLocation The location of the first line (after the comment.)
    */
   public void storeComment (String commentText, CodeLocation codeLocation)
   {
      // A later comment at the same location replaces the earlier one.
      commentLocationMap.put(codeLocation, commentText);
   }

   /**
    * Disambiguate between various objects. Returns whether this should be a node in the graph.
    *
    * @param rhs The value to disambiguate.
    * @return True if the object should be included.
    */
   public static boolean isInterestingPrimitive (Object rhs)
   {
      // Null, numbers, strings, booleans and undefined are leaves. Every other value, such as
      // objects, functions and arrays, becomes a node.
      if (rhs == null)
         return false;
      if (rhs instanceof Number
          || rhs instanceof String
          || rhs instanceof Boolean
          || rhs == Undefined.instance)
      {
         return false;
      }
      else
         return true;
   }

   /**
    * Get the value-location map.
    *
    * @return The value-location map.
    */
   public MultiMap<Object, CodeLocation> getValueLocationMap ()
   {
      // These return the live maps, not copies, so readers see assignments recorded later.
      return valueLocationMap;
   }

   /**
    * Get the slot creation map.
    *
    * @return The slot creation map.
    */
   public MultiMap<Pair<Object, Object>, Pair<CodeLocation, String>> getSlotCreationMap ()
   {
      return slotLocationMap;
   }

   /**
    * Get the comment location map.
    *
    * @return The comment location map.
    */
   public Map<CodeLocation, String> getCommentLocationMap ()
   {
      return commentLocationMap;
   }

   /**
    * Start gathering data for a file.
    *
    * @param file The file.
    */
   public void startFile (File file)
   {
      // A null file clears the current file, so later slot locations carry no file name.
      startFile(file == null ? null : file.toString());
   }

   /**
    * Start gathering data for a file.
    *
    * @param file The file.
    */
   public void startFile (String file)
   {
      currentFile = file;
   }
}
