package com.obnevex.njsdoc.org.mozilla.javascript;

import java.util.Objects;

/**
 * A place in a source file: its file name and line.
 */
public final class CodeLocation
   implements Comparable<CodeLocation>
{
   /**
    * The file name, or null if not known.
    */
   public final String file;

   /**
    * The line number, starting at 1.
    */
   public final int line;

   /**
    * Create a new location.
    *
    * @param file The file name.
    * @param line The line number.
    */
   public CodeLocation (String file, int line)
   {
      this.file = file;
      this.line = line;
   }

   /**
    * Compare by file name, then by line; a null file name comes first.
    *
    * @param other The location to compare with.
    * @return A negative, zero or positive number.
    */
   public int compareTo (CodeLocation other)
   {
      if (!Objects.equals(file, other.file))
      {
         if (file == null)
            return -1;
         if (other.file == null)
            return 1;
         return file.compareTo(other.file);
      }
      return Integer.compare(line, other.line);
   }

   /**
    * Check for the same file and line.
    *
    * @param other The other object.
    * @return True if equal.
    */
   public boolean equals (Object other)
   {
      return other instanceof CodeLocation && compareTo((CodeLocation)other) == 0;
   }

   /**
    * Get a hash of the file and line.
    *
    * @return The hash code.
    */
   public int hashCode ()
   {
      return Objects.hashCode(file) * 31 + line;
   }

   /**
    * Get the location as text.
    *
    * @return The location as file:line.
    */
   public String toString ()
   {
      return file + ":" + line;
   }
}
