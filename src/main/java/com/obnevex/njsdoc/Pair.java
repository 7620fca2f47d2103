package com.obnevex.njsdoc;

import java.io.Serializable;

/**
 * A head/tail pair.
 */
public class Pair<A, B> implements Cloneable, Serializable
{
   // constants /////////////////////////////////////////////////////////

   private static final long serialVersionUID = -1137839603171620784L;

   // attributes ////////////////////////////////////////////////////////

   /**
    * Left part.
    */
   public A head;

   /**
    * Right part.
    */
   public B tail;

   // constructors //////////////////////////////////////////////////////

   /**
    * Creates a pair.
    * @param head - head to use
    */
   public Pair(A head)
   {
      this.head = head;
      this.tail = null;
   }

   /**
    * Creates a pair.
    * @param head - head to use
    * @param tail - tail to use
    */
   public Pair(A head, B tail)
   {
      this.head = head;
      this.tail = tail;
   }

   // operations ////////////////////////////////////////////////////////
   
   /**
    * Compares for equality. Nested pairs are compared heads first.
    * @param other - the other object to compare
    * @return true if equal, otherwise false
    */
   @Override
   public boolean equals(Object other)
   {
      // Same instance, so there is no need to walk the chain.
      if (this == other)
      {
         return true;
      }

      if (!(other instanceof Pair))
      {
         return false;
      }

      // Tail-linked chains are walked in a loop rather than by recursion. Heads are compared at
      // each level and the walk stops on the first difference.
      for (Pair<?, ?> pairThis = this, pairOther = (Pair<?, ?>)other;;)
      {
         if (!equal(pairThis.head, pairOther.head))
         {
            return false;
         }

         Object tailThis = pairThis.tail;
         Object tailOther = pairOther.tail;

         // The walk continues only while both tails are pairs. Otherwise the two tails are
         // compared directly, so a pair tail never equals a non-pair tail.
         if (tailThis instanceof Pair && tailOther instanceof Pair)
         {
            pairThis = (Pair<?, ?>)tailThis;
            pairOther = (Pair<?, ?>)tailOther;
         }
         else
         {
            return equal(tailThis, tailOther);
         }
      }
   }

   /**
    * Compares for equality. If both arguments are null, considers them equal.
    * @param x - first value
    * @param y - second value
    * @return true if both arguments are equal or both are null, otherwise false
    */
   private static boolean equal(Object x, Object y)
   {
      // null equals only null. A non-null x decides through its own equals.
      if (x == null)
      {
         if (y == null)
         {
            return true;
         }

         return false;
      }

      return x.equals(y);
   }

   /**
    * Calculates a hash code.
    * @return the hash code
    */
   @Override
   public int hashCode()
   {
      // Null parts hash to fixed constants so a null head or tail still adds to the hash. Equal
      // pairs get equal hashes, as equals requires.
      return (head == null ? 123 : head.hashCode()) ^ (tail == null ? 456 : tail.hashCode());
   }

   /**
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      return new StringBuilder("(").append(head).append(" . ").append(tail).append(")").toString();
   }
}
