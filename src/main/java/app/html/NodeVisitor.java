/*
 * Callbacks for NodeTraverser: head on entering a node, tail on leaving it.
 */
package app.html;

import org.jsoup.nodes.Node;

public interface NodeVisitor {

  void head(Node node, int depth);

  void tail(Node node, int depth);
}
