/*
 * Walks a jsoup node subtree depth-first without recursion. It calls the visitor's head on
 * entering each node and tail on leaving it, passing the depth below root. It copes with a head
 * call that removes or replaces the current node, and it stops after root's tail, so root's
 * siblings are never visited.
 */
package app.html;

import org.jsoup.helper.Validate;
import org.jsoup.nodes.Node;

public abstract class NodeTraverser {

  public static void traverse(NodeVisitor visitor, Node root) {
    Validate.notNull(visitor);
    Validate.notNull(root);
    Node node = root;
    int depth = 0;

    while (node != null) {
      Node parent = node.parentNode();
      // The child count and next sibling are captured before head runs, so a change made by head
      // can be detected and the walk can still move on.
      int origSize = parent != null ? parent.childNodeSize() : 0;
      Node next = node.nextSibling();

      visitor.head(node, depth);
      if (parent != null && !node.hasParent()) {
        // the visitor changed the parent's children
        if (origSize != parent.childNodeSize()) {
          if (next == null) {
            depth--;
            node = parent;
          } else {
            node = next;
          }
          continue;
        }

        node = parent.childNode(node.siblingIndex()); // the visitor may have replaced the node; take whatever now holds its index
      }

      if (node.childNodeSize() > 0) {
        node = node.childNode(0);
        depth++;
      } else {
        while (node.nextSibling() == null && depth > 0) {
          visitor.tail(node, depth);
          node = node.parentNode();
          depth--;
        }
        visitor.tail(node, depth);
        if (node == root)
          break;
        node = node.nextSibling();
      }
    }
  }
}
