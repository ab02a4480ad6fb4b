// Stand-in for the old javadoc tool's entry point: runs an old-API doclet on the JDK's own javadoc tool.
package com.sun.tools.javadoc;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.ThrowsTag;
import com.sun.javadoc.Type;
import com.sun.source.doctree.BlockTagTree;
import com.sun.source.doctree.DocCommentTree;
import com.sun.source.doctree.DocTree;
import com.sun.source.doctree.ParamTree;
import com.sun.source.doctree.ThrowsTree;
import com.sun.source.util.DocTrees;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.lang.model.util.Elements;
import javax.tools.ToolProvider;

import jdk.javadoc.doclet.Doclet;
import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

/**
 * Takes the old tool's arguments: -doclet names the old doclet, -docletpath is ignored (the
 * doclet runs on this classpath), the options the doclet's optionLength accepts go to its
 * RootDoc, the rest (-sourcepath, -classpath, packages) go to the JDK's javadoc tool.
 */
public class Main {

	private static Class<?> oldDoclet;
	private static String[][] docletOptions;
	private static boolean started;

	/**
	 * Unlike the old tool, which falls back to its standard doclet, this one needs -doclet: on a
	 * first call without it oldDoclet is still null and getMethod throws, and on a later call it
	 * keeps the doclet of the call before.
	 */
	public static int execute(String... args) {
		try {
			List<String> toolArgs = new ArrayList<String>();
			List<String[]> options = new ArrayList<String[]>();
			for (int i = 0; i < args.length; i++)
				if (args[i].equals("-doclet"))
					oldDoclet = Class.forName(args[++i]);
			Method optionLength = oldDoclet.getMethod("optionLength", String.class);
			for (int i = 0; i < args.length; i++) {
				int n = (Integer) optionLength.invoke(null, args[i]);
				if (args[i].equals("-doclet") || args[i].equals("-docletpath"))
					i++;
				else if (n > 0) {
					options.add(Arrays.copyOfRange(args, i, i + n));
					i += n - 1;
				} else
					toolArgs.add(args[i]);
			}
			docletOptions = options.toArray(new String[0][]);
			started = false;
			boolean ok = ToolProvider.getSystemDocumentationTool().getTask(null, null, null, Bridge.class, toolArgs, null)
					.call();
			return ok && started ? 0 : 1;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Could not use doclet: " + oldDoclet, e);
		}
	}

	/** The new-API doclet the JDK's tool runs: hands the old doclet a RootDoc over the environment. */
	public static class Bridge implements Doclet {

		public void init(Locale locale, Reporter reporter) {
		}

		public String getName() {
			return "Bridge";
		}

		public Set<? extends Option> getSupportedOptions() {
			return Collections.emptySet();
		}

		public SourceVersion getSupportedSourceVersion() {
			return SourceVersion.latest();
		}

		public boolean run(DocletEnvironment env) {
			List<ClassDoc> classes = new ArrayList<ClassDoc>();
			for (TypeElement t : ElementFilter.typesIn(env.getIncludedElements()))
				classes.add(new ClassAdapter(env, t));
			RootDoc root = new RootDoc() {
				public String[][] options() {
					return docletOptions;
				}

				public ClassDoc[] classes() {
					return classes.toArray(new ClassDoc[0]);
				}
			};
			try {
				// The old tool calls a doclet's validOptions, where it has one, between
				// optionLength and start; this one goes straight to start, so options the doclet
				// would reject there reach it unchecked.
				started = (Boolean) oldDoclet.getMethod("start", RootDoc.class).invoke(null, root);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException("Doclet failed: " + oldDoclet.getName(), e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Could not start doclet: " + oldDoclet.getName(), e);
			}
			return started;
		}
	}

	private static String render(List<? extends DocTree> trees) {
		String text = "";
		for (DocTree t : trees)
			text += t;
		return text.trim();
	}

	private static class TagAdapter implements ParamTag, ThrowsTag {
		final DocTree tree;
		final Type exceptionType;

		TagAdapter(DocTree tree, Type exceptionType) {
			this.tree = tree;
			this.exceptionType = exceptionType;
		}

		public String name() {
			return "@" + ((BlockTagTree) tree).getTagName();
		}

		public String text() {
			String all = tree.toString();
			return all.substring(all.indexOf(name()) + name().length()).trim();
		}

		public String parameterName() {
			return ((ParamTree) tree).getName().toString();
		}

		public String parameterComment() {
			return render(((ParamTree) tree).getDescription());
		}

		public String exceptionName() {
			return ((ThrowsTree) tree).getExceptionName().getSignature();
		}

		public String exceptionComment() {
			return render(((ThrowsTree) tree).getDescription());
		}

		public Type exceptionType() {
			return exceptionType;
		}
	}

	private static class ElementAdapter {
		final DocletEnvironment env;
		final Element element;
		final DocCommentTree comment;

		ElementAdapter(DocletEnvironment env, Element element) {
			this.env = env;
			this.element = element;
			DocTrees trees = env.getDocTrees();
			this.comment = trees.getDocCommentTree(element);
		}

		public String commentText() {
			return comment == null ? "" : render(comment.getFullBody());
		}

		public Tag[] tags() {
			List<Tag> tags = new ArrayList<Tag>();
			if (comment != null)
				for (DocTree t : comment.getBlockTags())
					tags.add(new TagAdapter(t, t instanceof ThrowsTree ? resolveException((ThrowsTree) t) : null));
			return tags.toArray(new Tag[0]);
		}

		Type resolveException(ThrowsTree t) {
			return null;
		}
	}

	private static Type typeOf(DocletEnvironment env, TypeMirror t) {
		if (t instanceof DeclaredType)
			return new ClassAdapter(env, (TypeElement) ((DeclaredType) t).asElement());
		String name = env.getTypeUtils().erasure(t).toString().replace("[]", "");
		return new Type() {
			public String qualifiedTypeName() {
				return name;
			}

			public boolean isPrimitive() {
				return t.getKind().isPrimitive();
			}
		};
	}

	private static class ClassAdapter extends ElementAdapter implements ClassDoc {
		final TypeElement type;

		ClassAdapter(DocletEnvironment env, TypeElement type) {
			super(env, type);
			this.type = type;
		}

		public PackageDoc containingPackage() {
			String name = env.getElementUtils().getPackageOf(type).getQualifiedName().toString();
			return () -> name;
		}

		public String name() {
			String pkg = containingPackage().name();
			return qualifiedTypeName().substring(pkg.isEmpty() ? 0 : pkg.length() + 1);
		}

		public String typeName() {
			return name();
		}

		public String qualifiedTypeName() {
			return type.getQualifiedName().toString();
		}

		public boolean isPrimitive() {
			return false;
		}

		public MethodDoc[] methods() {
			List<MethodDoc> methods = new ArrayList<MethodDoc>();
			// Every declared method is listed, private ones included, whereas the old
			// ClassDoc.methods() gives only the included methods, by default the public and
			// protected ones.
			for (ExecutableElement m : ElementFilter.methodsIn(type.getEnclosedElements()))
				methods.add(new MethodAdapter(env, m, type.getKind() == ElementKind.INTERFACE));
			return methods.toArray(new MethodDoc[0]);
		}
	}

	private static class MethodAdapter extends ElementAdapter implements MethodDoc {
		final ExecutableElement method;
		final boolean inInterface;

		MethodAdapter(DocletEnvironment env, ExecutableElement method, boolean inInterface) {
			super(env, method);
			this.method = method;
			this.inInterface = inInterface;
		}

		public String name() {
			return method.getSimpleName().toString();
		}

		public boolean isPublic() {
			return inInterface || method.getModifiers().contains(Modifier.PUBLIC);
		}

		public boolean isStatic() {
			return method.getModifiers().contains(Modifier.STATIC);
		}

		/** As the old tool did, an interface method is not reported abstract. */
		public boolean isAbstract() {
			return !inInterface && method.getModifiers().contains(Modifier.ABSTRACT);
		}

		public Parameter[] parameters() {
			List<Parameter> params = new ArrayList<Parameter>();
			for (VariableElement p : method.getParameters())
				params.add(new Parameter() {
					public String name() {
						return p.getSimpleName().toString();
					}

					public Type type() {
						return typeOf(env, p.asType());
					}
				});
			return params.toArray(new Parameter[0]);
		}

		public ParamTag[] paramTags() {
			return tagsOf(ParamTree.class).toArray(new ParamTag[0]);
		}

		public ThrowsTag[] throwsTags() {
			return tagsOf(ThrowsTree.class).toArray(new ThrowsTag[0]);
		}

		private List<TagAdapter> tagsOf(Class<?> kind) {
			List<TagAdapter> found = new ArrayList<TagAdapter>();
			for (Tag t : tags())
				if (kind.isInstance(((TagAdapter) t).tree))
					found.add((TagAdapter) t);
			return found;
		}

		/** A declared exception of the same simple or qualified name, else a known class of that name, else null. */
		@Override
		Type resolveException(ThrowsTree t) {
			String name = t.getExceptionName().getSignature();
			for (ClassDoc e : thrownExceptions())
				if (e.qualifiedTypeName().equals(name) || e.name().equals(name))
					return e;
			Elements elements = env.getElementUtils();
			TypeElement found = elements.getTypeElement(name);
			if (found == null)
				found = elements.getTypeElement("java.lang." + name);
			return found == null ? null : new ClassAdapter(env, found);
		}

		public ClassDoc[] thrownExceptions() {
			List<ClassDoc> thrown = new ArrayList<ClassDoc>();
			for (TypeMirror t : method.getThrownTypes())
				thrown.add((ClassDoc) typeOf(env, t));
			return thrown.toArray(new ClassDoc[0]);
		}

		public Type returnType() {
			return typeOf(env, method.getReturnType());
		}
	}
}
