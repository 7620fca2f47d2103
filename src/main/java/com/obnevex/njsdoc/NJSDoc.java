/*
 * Runs each given JavaScript file in one shared Rhino scope while an ExecutionListener records
 * comments and assignments, then builds a SlotValue tree of the global object and runs classifier
 * visitors over it. addNamespace sorts that tree into Group records, one per namespace, each
 * holding its variables, functions and class groups. write then replays every group once per input
 * file, keeping only entities first seen in that file, and drives a DocumentationExporter through
 * matching start and end calls.
 */
package com.obnevex.njsdoc;

import com.obnevex.njsdoc.export.DocumentationExporter;
import com.obnevex.njsdoc.export.Function;
import com.obnevex.njsdoc.export.Namespace;
import com.obnevex.njsdoc.export.TextExporter;
import com.obnevex.njsdoc.export.Variable;
import com.obnevex.njsdoc.org.mozilla.javascript.Context;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The command line start: runs the given JavaScript files and prints their documentation.
 */
public final class NJSDoc
{
   /**
    * A namespace or a class, with the members to write in it.
    */
   private static final class Group
   {
      final Namespace namespace;
      /**
       * Null for a namespace group; set for a class group, whose variables and functions are the
       * prototype's fields and methods and whose classes list stays empty.
       */
      final JSClass clazz;
      final List<Variable> variables = new ArrayList<Variable>();
      final List<Function> functions = new ArrayList<Function>();
      final List<Group> classes = new ArrayList<Group>();

      Group (Namespace namespace, JSClass clazz)
      {
         this.namespace = namespace;
         this.clazz = clazz;
      }
   }

   /**
    * The namespaces, in the order they are written.
    */
   private final List<Group> namespaces = new ArrayList<Group>();

   private final ProblemRequestor requestor;

   /**
    * Entities whose slot has no recorded file are listed under this file.
    */
   private final String firstFile;

   private NJSDoc (ProblemRequestor requestor, String firstFile)
   {
      this.requestor = requestor;
      this.firstFile = firstFile;
   }

   /**
    * Print the documentation of the given files on standard output.
    *
    * @param args The JavaScript files.
    * @throws Exception If the documentation can't be built or written.
    */
   public static void main (String[] args)
      throws Exception
   {
      // Exits only on failure, so a successful run returns from main normally.
      int status = run(args);
      if (status != 0)
         System.exit(status);
   }

   /**
    * Run the files, classify their values and write the documentation.
    *
    * @param args The JavaScript files.
    * @return The exit status: 0, or 1 when a file can't be read or run.
    * @throws Exception If the documentation can't be built or written.
    */
   static int run (String[] args)
      throws Exception
   {
      // Returns before any Rhino context is entered, so the finally block below never sees an
      // unmatched exit.
      if (args.length == 0)
      {
         System.err.println("njsdoc: no file given; usage: java -jar njsdoc.jar FILE.js...");
         return 1;
      }
      ExecutionListener listener = new ExecutionListener();
      // This context stays entered for the whole run; evaluateString enters and exits its own
      // nested one per file.
      ScriptableObject scope = org.mozilla.javascript.Context.enter().initStandardObjects();
      try
      {
         // Files run in order in the same scope, so later files see earlier globals; the first
         // unreadable or failing file stops the run with status 1 before anything is written.
         for (String file : args)
         {
            listener.startFile(file);
            try
            {
               Context.evaluateString(scope, new String(Files.readAllBytes(Paths.get(file)), "UTF-8"), file, listener);
            }
            catch (IOException e)
            {
               System.err.println("njsdoc: cannot read " + file + ": " + e);
               return 1;
            }
            catch (RhinoException e)
            {
               System.err.println("njsdoc: " + file + ": " + e.getMessage());
               return 1;
            }
         }
         // The tree is built only after every file has run, so it holds the final values.
         SlotValue root = new DocumentedSlotCreator(listener, scope).create(scope);

         ProblemRequestor requestor = e -> System.err.println(e.getMessage());
         root.visit(new ConstructorClassifier(requestor));
         InheritanceResolver resolver = new InheritanceResolver();
         root.visit(resolver);
         // resolve fills resolver.map after the visit has gathered data, and the instance pass
         // reads that map, so these steps keep this order; the same holds for the breadth-first
         // alias pass feeding the once pass.
         resolver.resolve();
         root.visit(new InstanceClassifier(resolver.map));
         AliasClassifier aliases = new AliasClassifier();
         root.visitBF(aliases);
         root.visit(new OnceClassifier(aliases.map));

         NJSDoc doc = new NJSDoc(requestor, args[0]);
         DocumentedSlot global = DocumentedSlot.makeGlobal(root);
         // The global namespace is added first; addNamespace appends each nested namespace after
         // its parent, giving a depth-first pre-order list.
         doc.addNamespace(new Namespace("<global>", global, requestor), root);
         doc.write(new TextExporter(System.out), args);
         return 0;
      }
      finally
      {
         org.mozilla.javascript.Context.exit();
      }
   }

   /**
    * Sort the members of a namespace value into its group, and add the nested namespaces after it.
    */
   private void addNamespace (Namespace namespace, SlotValue value)
   {
      Group group = new Group(namespace, null);
      // Added before its members are scanned so that nested namespaces land after it.
      namespaces.add(group);
      for (Iterator<DocumentedSlot> it = value.iterator(); it.hasNext(); )
      {
         DocumentedSlot slot = it.next();
         SlotValue member = slot.getValue();
         if (isSkipped(slot))
            continue;
         // A constructor becomes a class group; its own properties form a namespace named after
         // the class, added only when it has members besides prototype and the proto slot.
         if (member.getType() == SlotValue.Type.CONSTRUCTOR)
         {
            JSClass clazz = member.getConstructorJSClass();
            clazz.setParent(namespace);
            // Uses the null requestor, so problems in the constructor's comment are not reported
            // through this namespace.
            Namespace statics = new Namespace(clazz.getName(), clazz.getSlot(), ProblemRequestor.NULL_REQUESTOR);
            statics.setParent(namespace);
            Group members = new Group(statics, clazz);
            group.classes.add(members);
            SlotValue prototype = member.get("prototype");
            for (Iterator<DocumentedSlot> protoIt = prototype.iterator(); protoIt.hasNext(); )
            {
               DocumentedSlot protoSlot = protoIt.next();
               if (isSkipped(protoSlot))
                  continue;
               // Prototype members of any type other than FIELD or METHOD are left out.
               if (protoSlot.getValue().getType() == SlotValue.Type.FIELD)
                  members.variables.add(withParent(new Variable(protoSlot.getName(), protoSlot, requestor), statics));
               else if (protoSlot.getValue().getType() == SlotValue.Type.METHOD)
                  members.functions.add(withParent(new Function(protoSlot.getName(), protoSlot, requestor), statics));
            }
            if (hasOwnMembers(member))
               addNamespace(statics, member);
         }
         else if (member.getType() == SlotValue.Type.FUNCTION)
         {
            group.functions.add(withParent(new Function(slot.getName(), slot, requestor), namespace));
            // A function with own properties is listed as a function and also becomes a namespace
            // of those properties.
            if (hasOwnMembers(member))
               addNamespace(withParent(new Namespace(slot.getName(), slot, ProblemRequestor.NULL_REQUESTOR), namespace), member);
         }
         else if (hasOwnMembers(member) && "Object.prototype".equals(String.valueOf(member.get(SlotValue.OBJECT_PROTO))))
         {
            addNamespace(withParent(new Namespace(slot.getName(), slot, requestor), namespace), member);
         }
         else
         {
            group.variables.add(withParent(new Variable(slot.getName(), slot, requestor), namespace));
         }
      }
   }

   private static <T extends Entity> T withParent (T entity, Namespace parent)
   {
      entity.setParent(parent);
      return entity;
   }

   private static boolean isSkipped (DocumentedSlot slot)
   {
      // Prototype and proto slots, and slots that have an alias, are never listed.
      return "prototype".equals(slot.getName()) || SlotValue.OBJECT_PROTO.equals(slot.getName()) || slot.getAlias() != null;
   }

   private static boolean hasOwnMembers (SlotValue value)
   {
      // True at the first name other than prototype or the proto slot; a constructor with only a
      // prototype gives false.
      for (Iterator<String> it = value.slotNameIterator(); it.hasNext(); )
      {
         String name = it.next();
         if (!"prototype".equals(name) && !SlotValue.OBJECT_PROTO.equals(name))
            return true;
      }
      return false;
   }

   /**
    * Check if an entity's slot was first seen in a file; one seen in none goes with the first file.
    */
   private boolean isIn (Entity entity, String file)
   {
      List<String> files = entity.doc.getFiles();
      // Only the first recorded file counts, so a slot assigned in b.js and later in a.js is
      // written under b.js only.
      return (files.isEmpty() ? firstFile : files.get(0)).equals(file);
   }

   private <T extends Entity> List<T> in (List<T> entities, String file)
   {
      return entities.stream().filter(e -> isIn(e, file)).collect(Collectors.toList());
   }

   private boolean isShown (Group group, String file)
   {
      // Recursive: a namespace made in a.js is repeated in b.js's section when b.js adds a member
      // to it or to any of its classes.
      return isIn(group.namespace, file) || !in(group.variables, file).isEmpty() || !in(group.functions, file).isEmpty()
         || group.classes.stream().anyMatch(c -> isShown(c, file));
   }

   /**
    * Write the documentation, file by file.
    */
   private void write (DocumentationExporter out, String[] files)
      throws IOException
   {
      // Exporters depend on this call order: header, then per file a start, nested namespace
      // blocks and an end, then the footer.
      out.writeDocHeader();
      for (String file : files)
      {
         out.startFile(file);
         for (Group group : namespaces)
         {
            if (!isShown(group, file))
               continue;
            out.startNamespace(group.namespace);
            List<Variable> variables = in(group.variables, file);
            if (!variables.isEmpty())
            {
               out.startVariables();
               for (Variable variable : variables)
                  out.writeVariable(variable);
               out.endVariables();
            }
            List<Function> functions = in(group.functions, file);
            if (!functions.isEmpty())
            {
               out.startFunctions();
               for (Function function : functions)
                  out.writeFunction(function);
               out.endFunctions();
            }
            // A class group is checked through its constructor slot, fields and methods for this
            // file.
            List<Group> classes = group.classes.stream().filter(c -> isShown(c, file)).collect(Collectors.toList());
            if (!classes.isEmpty())
            {
               out.startClasses();
               for (Group clazz : classes)
                  writeClass(out, clazz, file);
               out.endClasses();
            }
            out.endNamespace();
         }
         out.endFile();
      }
      out.writeDocFooter();
   }

   private void writeClass (DocumentationExporter out, Group clazz, String file)
      throws IOException
   {
      // The class line is written even when it has no fields or methods here, e.g. when only its
      // constructor slot belongs to this file.
      out.startClass(clazz.clazz);
      List<Variable> fields = in(clazz.variables, file);
      if (!fields.isEmpty())
      {
         out.startFields();
         for (Variable field : fields)
            out.writeField(clazz.clazz, field);
         out.endFields();
      }
      List<Function> methods = in(clazz.functions, file);
      if (!methods.isEmpty())
      {
         out.startMethods();
         for (Function method : methods)
            out.writeMethod(clazz.clazz, method);
         out.endMethods();
      }
      out.endClass();
   }
}
