package com.obnevex.njsdoc;

import com.obnevex.njsdoc.org.mozilla.javascript.CodeLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An object representing a documented slot.
 */
public class DocumentedSlot
{
   /**
    * The slot name.
    */
   private final String name;

   /**
    * The slot documentation comment, null if not set.
    */
   private final String comment;

   /**
    * The location of the slot documentation comment, null if not set.
    */
   private final CodeLocation commentLocation;

   /**
    * The slot value.
    */
   protected final SlotValue child;

   /**
    * The alias slot (if this slot does not have documentation).
    */
   private DocumentedSlot alias;

   /**
    * A list of file names where this slot apparently is seen.
    */
   private final List<String> contributingFileList;

   /**
    * A list of locations in the code where this slot is assigned.
    */
   private final List<CodeLocation> contributingLocations;

   /**
    * Create a new slot.
    *
    * @param name The slot name.
    * @param child The slot value type.
    * @param comment The slot documentation comment, or null if not present.
    * @param commentLocation The location of the slot documentation, or null if the comment is not present.
    * @param contributingFileData A collection of pairs of locations and file names for the locations.
    * Null if no such information exists, or if keeping track of it is skipped.
    */
   protected DocumentedSlot (String name, SlotValue child, String comment, CodeLocation commentLocation, Collection<Pair<CodeLocation, String>> contributingFileData)
   {
      // A null value is rejected, so getValue never returns null and callers can dereference it
      // without checking.
      if (child == null)
         throw new IllegalArgumentException();
      this.name = name;
      this.child = child;
      this.comment = comment;
      this.commentLocation = commentLocation; // TODO add check that both are null, or neither is
      contributingFileList = new ArrayList<String>();
      contributingLocations = new ArrayList<CodeLocation>();
      // Null data records nothing. A null part of a pair is skipped on its own, so the two lists
      // can differ in length and are not index-aligned.
      if (contributingFileData != null)
      {
         for (Iterator<Pair<CodeLocation, String>> it = contributingFileData.iterator(); it.hasNext();)
         {
            Pair<CodeLocation, String> el = it.next();
            if (el.head != null)
               contributingLocations.add(el.head);
            if (el.tail != null)
               contributingFileList.add(el.tail);
         }
      }
   }

   /**
    * Create a slot with no parent.
    *
    * @param value The slot value type.
    * @return The created slot.
    */
   public static DocumentedSlot makeGlobal (SlotValue value)
   {
      // The root slot has a null name, comment and location, and toString reports it as "Root
      // slot".
      return new DocumentedSlot(null, value, null, null, null);
   }

   /**
    * Get the slot name.
    *
    * @return The slot name, or null for the root slot.
    */
   public String getName ()
   {
      return name;
   }

   /**
    * Return the slot documentation comment.
    *
    * @return The slot documentation comment, or null if not present.
    */
   public String getComment ()
   {
      return comment;
   }

   /**
    * Get the slot value.
    *
    * @return The slot value.
    */
   public SlotValue getValue ()
   {
      return child;
   }

   /**
    * Get the code location of the slot documentation comment.
    *
    * @return The code location, or null if the slot has no comment.
    */
   public CodeLocation getCommentLocation ()
   {
      return commentLocation;
   }

   /**
    * Associate a slot with this slot (which must have the same value).
    *
    * @param slot The slot to associate with.
    */
   public void setAliasOf (DocumentedSlot slot)
   {
      // The same-value rule is not checked here; callers must keep it.
      alias = slot;
   }

   /**
    * Get the slot this slot is an alias of.
    *
    * @return The associated slot, or null if none is set.
    */
   public DocumentedSlot getAlias ()
   {
      return alias;
   }

   /**
    * Get the list of file names where this slot is seen.
    *
    * @return The List of strings containing file names.
    */
   public List<String> getFiles ()
   {
      // Returns the slot's own list, not a copy, so changes made by callers change this slot.
      return contributingFileList;
   }

   /**
    * Get the code locations pointing to this slot, with the slot assignment locations first.
    *
    * @return The collection of code locations.
    */
   public Collection<CodeLocation> getLocations ()
   {
      // Assignment locations are moved to the front in their recorded order. For example, value
      // locations [A, B, C] and assignment locations [C, D] give [C, D, A, B].
      final List<CodeLocation> l = new ArrayList<CodeLocation>(child.getLocations());
      int i = 0;
      // removeAll drops every occurrence, so an assignment location also present in the value's
      // list appears only at the front.
      l.removeAll(contributingLocations);
      for (Iterator<CodeLocation> it = contributingLocations.iterator(); it.hasNext(); )
      {
         l.add(i++, it.next());
      }

      return l;
   }

   /**
    * Get a textual representation of this slot.
    *
    * @return The slot name, or a description explaining why no name is present.
    */
   public String toString ()
   {
      if (name == null)
         return "Root slot";
      return "Slot: " + name;
   }
}
