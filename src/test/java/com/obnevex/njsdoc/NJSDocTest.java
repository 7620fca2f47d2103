/*
 * Runs the command-line entry points with System.out and System.err redirected to in-memory
 * buffers, then checks the text they printed. main prints the documentation, and run returns the
 * exit status. Test scripts are written into a temporary folder, so their paths appear in the
 * expected messages. The tests cover the bundled example, a malformed tag that is reported while
 * printing goes on, a prototype reached by two names, and inputs that must fail with status 1.
 */
package com.obnevex.njsdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start prints the documentation of the given files.
 */
public class NJSDocTest
{
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /**
    * Both streams are wrapped with autoflush on, so the buffers hold every line when a test reads
    * them.
    */
   private final ByteArrayOutputStream out = new ByteArrayOutputStream();
   private final ByteArrayOutputStream err = new ByteArrayOutputStream();
   private PrintStream stdout;
   private PrintStream stderr;

   @Before
   public void capture ()
   {
      // The original streams are kept so restore can put them back; without that, later tests
      // would write into these buffers.
      stdout = System.out;
      stderr = System.err;
      System.setOut(new PrintStream(out, true));
      System.setErr(new PrintStream(err, true));
   }

   @After
   public void restore ()
   {
      System.setOut(stdout);
      System.setErr(stderr);
   }

   /**
    * Lines are joined with a newline and no trailing one, so the line number in an expected
    * message is the argument's position in lines, counting from one.
    */
   private String script (String name, String... lines)
      throws Exception
   {
      File file = folder.newFile(name);
      Files.write(file.toPath(), String.join("\n", lines).getBytes("UTF-8"));
      return file.getPath();
   }

   @Test
   public void printsTheDocumentationOfTheExample ()
      throws Exception
   {
      // The relative path resolves against the working directory, so the example must be reachable
      // from there.
      NJSDoc.main(new String[] {"example/geo.js"});
      String text = out.toString("UTF-8");
      // Each entry is indented three spaces per nesting level and ends with its source location.
      assertTrue(text, text.contains("\n   namespace geo - Geometry helpers. (example/geo.js:4)\n"));
      assertTrue(text, text.contains("\n      class geo.Circle(r: Number): any extends geo.Shape - A circle. see: geo.area (example/geo.js:22)\n"));
      assertTrue(text, text.contains("\n         method geo.Circle.area(): Number - Computes the area of the circle. returns: The area. (example/geo.js:31)\n"));
      assertTrue(text, text.contains("\n         field geo.Shape.corners: any - The number of corners. (example/geo.js:15)\n"));
      assertTrue(text, text.contains("\n      variable unit: geo.Circle - The unit circle. (example/geo.js:46)\n"));
      assertEquals("", err.toString("UTF-8"));
   }

   @Test
   public void malformedParamIsReportedAndTheRestPrinted ()
      throws Exception
   {
      String file = script("bad.js", "/**", " * Adds.", " * @param {Number}", " */", "function add(a, b) { return a + b; }",
         "/** Two. */", "var two = add(1, 1);");
      NJSDoc.main(new String[] {file});
      assertEquals(file + ":5: Unexpected @arg syntax \"{Number}\"\n", err.toString("UTF-8"));
      String text = out.toString("UTF-8");
      assertTrue(text, text.contains("\n      variable two: any - Two. (" + file + ":7)\n"));
      assertTrue(text, text.contains("function add("));
   }

   @Test
   public void membersStayWhenTheirPrototypeIsAlsoReachedByAnotherName ()
      throws Exception
   {
      // Shape.prototype is also reachable as shared.proto, yet the method must still be listed
      // under Shape.
      String file = script("shared.js", "function Shape() {}", "/** The area. */",
         "Shape.prototype.area = function () { return 0; };", "var shared = { proto: Shape.prototype };");
      NJSDoc.main(new String[] {file});
      String text = out.toString("UTF-8");
      assertTrue(text, text.contains("\n         method Shape.area(): any - The area. (" + file + ":3)\n"));
   }

   @Test
   public void missingUnreadableOrFailingFilesExitWithStatusOne ()
      throws Exception
   {
      // With no arguments, run fails before reading anything.
      assertEquals(1, NJSDoc.run(new String[0]));
      String missing = new File(folder.getRoot(), "missing.js").getPath();
      assertEquals(1, NJSDoc.run(new String[] {missing}));
      String throwing = script("throws.js", "var a = 1;", "null.x;");
      assertEquals(1, NJSDoc.run(new String[] {throwing}));
      // Each failing run writes exactly one line, so the messages are indexed in run order.
      String[] messages = err.toString("UTF-8").split("\n");
      assertTrue(messages[0], messages[0].contains("no file given"));
      assertTrue(messages[1], messages[1].startsWith("njsdoc: cannot read " + missing));
      // The error line ends with the failing line number, 2.
      assertTrue(messages[2], messages[2].startsWith("njsdoc: " + throwing + ": TypeError") && messages[2].endsWith("#2)"));
      assertEquals("", out.toString("UTF-8"));
   }
}
