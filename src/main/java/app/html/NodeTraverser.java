package app.html;

import org.jsoup.helper.c_2;
import org.jsoup.nodes.Node;

public abstract class NodeTraverser {

  /**
   * Walks depth-first without recursion, so deep trees cannot overflow the stack.
   */
  public static void traverse(NodeVisitor visitor, Node root) {
    c_2.h(visitor);
    c_2.h(root);
    Node node = root;
    int depth = 0;

    while (node != null) {
      Node parent = node.J();
      // The sibling and child count are captured before head, so changes made by the visitor can
      // be detected.
      int origSize = parent != null ? parent.j() : 0;
      Node next = node.x();

      visitor.head(node, depth);
      if (parent != null && !node.t()) {
        // the visitor changed the parent's children
        if (origSize != parent.j()) {
          // The node's children are skipped here; move to its next sibling or climb to parent.
          if (next == null) {
            depth--;
            node = parent;
          } else {
            node = next;
          }
          continue;
        }

        node = parent.i(node.V()); // the visitor may have replaced the node; take whatever now holds its index
      }

      if (node.j() > 0) {
        node = node.i(0);
        depth++;
      } else {
        while (node.x() == null && depth > 0) {
          visitor.tail(node, depth);
          node = node.J();
          depth--;
        }
        visitor.tail(node, depth);
        // Stops at root, so root's own siblings are never visited.
        if (node == root)
          break;
        node = node.x();
      }
    }
  }
}
