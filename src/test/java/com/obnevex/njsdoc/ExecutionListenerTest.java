/*
 * Runs a small script through the package's Context.evaluateString with a listener and checks what
 * it recorded. The slot creation map keys an (object, slot name) pair to where and in which file
 * the slot was assigned. The value map lists each location a value was assigned at. The comment
 * map keys raw comment text by the location of the code after it. startFile is called before
 * evaluation, and the recorded entries carry that file name. DocumentedSlotCreator then joins
 * these maps with the scope into the documented tree.
 */
package com.obnevex.njsdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obnevex.njsdoc.org.mozilla.javascript.CodeLocation;
import com.obnevex.njsdoc.org.mozilla.javascript.Context;

import java.util.Arrays;

import org.junit.Test;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;

/**
 * Running a script with a listener tells it every assignment and doc comment.
 */
public class ExecutionListenerTest
{
   private static final String SCRIPT = String.join("\n",
      "/** A namespace. */",
      "var ns = {};",
      "/** Makes. */",
      "ns.make = function (a) { var local = { v: a }; return local; };",
      "ns['k' + 1] = 2; var list = []; list[0] = ns;",
      "/** Declared. */",
      "function declared(x) { return x; }",
      "counter = 1;",
      "var obj = { /** A field. */",
      "   field: declared };",
      "ns.make(5)");

   private static CodeLocation at (int line)
   {
      return new CodeLocation("lib.js", line);
   }

   @Test
   public void assignmentsAndCommentsReachTheListener ()
   {
      ExecutionListener listener = new ExecutionListener();
      listener.startFile("lib.js");
      // A plain Rhino context supplies the standard global scope, which the script then fills.
      ScriptableObject scope = org.mozilla.javascript.Context.enter().initStandardObjects();
      NativeObject result = (NativeObject)Context.evaluateString(scope, SCRIPT, "lib.js", listener);
      // The last expression calls ns.make(5), so the result is the local object whose v is 5.
      assertEquals(5.0, ((Number)result.get("v")).doubleValue(), 0);

      Object ns = scope.get("ns");
      Object declared = scope.get("declared");
      MultiMap<Pair<Object, Object>, Pair<CodeLocation, String>> slots = listener.getSlotCreationMap();
      assertEquals(Arrays.asList(new Pair<CodeLocation, String>(at(2), "lib.js")), slots.get(new Pair<Object, Object>(scope, "ns")));
      assertEquals(at(4), slots.get(new Pair<Object, Object>(ns, "make")).iterator().next().head);
      assertEquals(at(5), slots.get(new Pair<Object, Object>(ns, "k1")).iterator().next().head);
      // An array index is keyed by the boxed Integer 0, not the string "0".
      assertEquals(at(5), slots.get(new Pair<Object, Object>(scope.get("list"), 0)).iterator().next().head);
      assertEquals(at(7), slots.get(new Pair<Object, Object>(scope, "declared")).iterator().next().head);
      // An undeclared assignment is recorded with the scope as its object.
      assertEquals(at(8), slots.get(new Pair<Object, Object>(scope, "counter")).iterator().next().head);
      assertEquals(at(10), slots.get(new Pair<Object, Object>(scope.get("obj"), "field")).iterator().next().head);
      assertEquals(Arrays.asList(at(7), at(10)), listener.getValueLocationMap().get(declared));
      assertEquals(Arrays.asList(at(4)), listener.getValueLocationMap().get(result));

      assertEquals("/** Makes. */", listener.getCommentLocationMap().get(at(4)));
      assertEquals("/** A field. */", listener.getCommentLocationMap().get(at(10)));
      // The script holds four doc comments, and each is keyed once by its following code.
      assertEquals(4, listener.getCommentLocationMap().size());

      SlotValue root = new DocumentedSlotCreator(listener, scope).create(scope);
      DocumentedSlot make = root.getSlot("ns").getValue().getSlot("make");
      assertEquals("Makes. \n\n", make.getComment());
      assertEquals("lib.js:4", make.getCommentLocation().toString());
      assertEquals("lib.js:7", root.getSlot("declared").getCommentLocation().toString());
      // Both slots hold the same value object, so the tree shares it rather than building a copy.
      assertSame(root.getSlot("declared").getValue(), root.getSlot("obj").getValue().get("field"));
      assertNull(root.getSlot("counter").getComment());
      // Neither of these names appears as a slot of the root.
      assertTrue(root.getSlot("__njsdocSet") == null && root.getSlot("__njsdocVar") == null);
   }
}
