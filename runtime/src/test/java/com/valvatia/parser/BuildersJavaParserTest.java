/*
 * Parses one small Java source with JavaParser and walks the resulting tree with DepthFirstVisitor
 * subclasses that record what they meet. SOURCE holds one wildcard import, one method with a
 * throws clause and a block enclosed by generated-body marker comments. It also holds nested
 * generics, varargs, a cast and a right shift, all of which the parse must get through. The first
 * test records imports, methods and generated bodies in visit order; the second collects the
 * comments attached to tokens as special tokens.
 */
package com.valvatia.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvatia.parser.nodes.GeneratedBody;
import com.valvatia.parser.nodes.ImportDeclaration;
import com.valvatia.parser.nodes.MethodDeclaration;
import com.valvatia.parser.nodes.Node;
import com.valvatia.parser.nodes.NodeToken;
import com.valvatia.parser.visitor.DepthFirstVisitor;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The grammar gives ClassParser the nodes it reads: imports with their ".*", method names and
 * throws clauses, and the generated body markers as tokens rather than comments.
 */
public class BuildersJavaParserTest {

    private static final String SOURCE =
        "package a.b;\n"
        + "import java.util.*;\n"
        + "/** Builder. */\n"
        + "public class Foo<T> extends Bar implements Baz {\n"
        + "    private java.util.Map<String, java.util.List<String>> map = null;\n"
        + "    public void doit(String s, int... n) throws Exception {\n"
        + "        /*##GENERATED_BODY_BEGIN#InputAccessorCode#*/\n"
        + "        String x = (String) get(s);\n"
        + "        /*##GENERATED_BODY_END*/\n"
        + "        int y = n.length >> 1;\n"
        + "    }\n"
        + "}\n";

    @Test
    public void parsesTheNodesClassParserReads() throws Exception {
        Node root = new JavaParser(new StringReader(SOURCE)).CompilationUnit();
        final List<String> seen = new ArrayList<String>();
        root.accept(new DepthFirstVisitor() {
            public void visit(ImportDeclaration n) {
                // f1.f0 is only the first token of the import name, so java.util.* is reported as
                // java plus the .* from the optional f2, giving import java.*.
                seen.add("import " + n.f1.f0.tokenImage + (n.f2.present() ? ".*" : ""));
            }

            public void visit(MethodDeclaration n) {
                // f2.f0 is the method name token, and f3 is the optional throws clause.
                seen.add("method " + n.f2.f0.tokenImage + " throws=" + n.f3.present());
                // The super call lets the walk descend into the method body; without it the
                // GeneratedBody node inside would never be visited.
                super.visit(n);
            }

            public void visit(GeneratedBody n) {
                // f0 and f2 are the begin and end marker tokens. There is no super call, so
                // nothing inside the block is visited.
                seen.add("generated " + n.f0.tokenImage + " .. " + n.f2.tokenImage + " line " + n.f2.endLine);
            }
        });
        assertEquals("import java.*", seen.get(0));
        assertEquals("method doit throws=true", seen.get(1));
        assertEquals("generated /*##GENERATED_BODY_BEGIN#InputAccessorCode#*/ .. /*##GENERATED_BODY_END*/ line 9", seen.get(2));
        // Exactly one import, one method and one generated body are recorded.
        assertEquals(3, seen.size());
    }

    @Test
    public void keepsCommentsAsSpecialTokens() throws Exception {
        Node root = new JavaParser(new StringReader(SOURCE)).CompilationUnit();
        final List<String> comments = new ArrayList<String>();
        root.accept(new DepthFirstVisitor() {
            // Collects the special tokens (comments) attached to every token; the class Javadoc is
            // attached to one of them.
            public void visit(NodeToken n) {
                for (int i = 0; i < n.numSpecials(); i++)
                    comments.add(n.getSpecialAt(i).tokenImage);
            }
        });
        assertTrue(comments.contains("/** Builder. */"));
    }
}
