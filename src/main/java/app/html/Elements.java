/*
 * Keeps a list of jsoup elements in step with the document they belong to. Removing an element
 * from the list also removes it from its parent node, and setting a slot also swaps the old
 * element for the new one in the tree. Cloning gives a list of deep copies, and the HTML view
 * joins each element's outer HTML.
 */
package app.html;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.jsoup.internal.StringUtil;
import org.jsoup.helper.Validate;
import org.jsoup.nodes.Element;

public class Elements extends ArrayList {

public Elements() {
  }

  public Elements(int initialCapacity) {
    super(initialCapacity);
  }

  /**
   * Goes through remove(int) so the removed element also gets remove() called on it.
   */
  @Override
  public boolean remove(Object o) {
    int i = super.indexOf(o);
    if (i == -1) return false;

    remove(i);
    return true;
  }

  /**
   * Each element is cloned deeply, so editing the copies leaves the original elements and their
   * tree untouched.
   */
  @Override
  public Elements clone() {
    Elements clone = new Elements(size());
    for (Object element : this)
      clone.add(((Element) element).clone());
    return clone;
  }

  /**
   * Calls remove() on every element before emptying the list.
   */
  @Override
  public void clear() {
    detachAll();
    super.clear();
  }

  /**
   * Puts a newline between elements; an empty list yields an empty string.
   */
  public String toHtml() {
    StringBuilder sb = StringUtil.borrowBuilder();
    for (Object element : this) {
      if (sb.length() != 0)
        sb.append("\n");
      sb.append(((Element) element).outerHtml());
    }
    return StringUtil.releaseBuilder(sb);
  }

  public String toString() {
    return toHtml();
  }

  public Elements detachAll() {
    for (Object element : this)
      ((Element) element).remove();
    return this;
  }

  /**
   * The element leaves the list first and is then detached from its parent node; the detached
   * element is returned.
   */
  public Element remove(int index) {
    Element remove = (Element) super.remove(index);
    remove.remove();
    return remove;
  }

  /**
   * Validate.notNull rejects a null element before the list changes; the new element then takes
   * the old one's place in the tree, and the old one is returned.
   */
  public Element setAndAttach(int index, Element element) {
    Validate.notNull(element);
    Element old = (Element) super.set(index, element);
    old.replaceWith(element);
    return old;
  }

  @Override
  public boolean removeAll(Collection c) {
    boolean modified = false;
    for (Object o: c)
      modified |= remove(o);
    return modified;
  }

  public boolean removeIf(Predicate filter) {
    boolean modified = false;
    final Iterator each = iterator();
    while (each.hasNext()) {
      if (filter.test((Element) each.next())) {
        each.remove();
        modified = true;
      }
    }
    return modified;
  }

  /**
   * Every result passes through setAndAttach, so a null result throws and each replacement also
   * happens in the tree.
   */
  @SuppressWarnings("unchecked")
  public void replaceAll(UnaryOperator operator) {
    for (int i = 0; i < size(); i++) {
      setAndAttach(i, (Element) operator.apply(get(i)));
    }
  }

  public boolean retainAll(Collection c) {
    boolean modified = false;
    Iterator<Element> it = iterator();
    while (it.hasNext()) {
      if (!c.contains(it.next())) {
        it.remove();
        modified = true;
      }
    }
    return modified;
  }

  /**
   * Routes plain set calls through setAndAttach so the tree follows the list.
   */
  @SuppressWarnings("unchecked")
  public Object set(int index, Object element) {
    return setAndAttach(index, (Element) element);
  }
}
