/*
 * Builds a tree of nodes matched by matchKey, in which each node keeps its children and their
 * values in two lists that share indexes. addChild replaces an existing child that has the same
 * key and value, and first calls removeFromParent so the new child is no longer one of this node's
 * ancestors. Parent links are set only when isAttachable allows it. removeChild and
 * hasMatchingChild compare by matchKey alone.
 */
package unnamed;

public class SyncTreeNode extends ComparableObject {
   public TypedList<SyncTreeNode> children = new TypedList<>(SyncTreeNode.class);
   /**
    * Parallel to children: index i holds the value added with child i, and addChild and
    * removeChild change both lists together.
    */
   private TypedList<OTString> childValues = new TypedList<>(OTString.class);
   /**
    * Set only by addChild on an attachable node, and cleared by removeChild or removeFromParent.
    */
   private SyncTreeNode parent;
   public OTString matchKey;
   public boolean attachable;

   public final OTString getValue(int index) {
      // An out-of-range index gives null instead of failing.
      return index >= 0 && index < this.childValues.Length() ? this.childValues.GetAt(index) : null;
   }

   // Walks up the parent chain; when aNode is found, hands this branch's children to aNode's parent.
   private void removeFromParent(SyncTreeNode aNode) {
      SyncTreeNode current = this;
      SyncTreeNode target = aNode;

      // If aNode is not found above this node, the walk stops at the root and nothing changes.
      while(target != null) {
         SyncTreeNode ancestor = current.parent;
         if (ancestor == null) {
            return;
         }

         if (ancestor == target) {
            target = ancestor.parent;
            ancestor.removeChild(current);
            int length = current.children.Length();
            SyncTreeNode[] movedChildren = new SyncTreeNode[length];
            OTString[] movedValues = new OTString[length];

            for(int i = 0; i < length; ++i) {
               movedChildren[i] = current.children.GetAt(i);
               movedValues[i] = current.childValues.GetAt(i);
            }

            // The children are passed on only when aNode has a parent; otherwise they stay with
            // the detached branch.
            for(int i = 0; target != null && i < length; ++i) {
               target.addChild(movedChildren[i], movedValues[i]);
            }

            current.parent = null;
            return;
         }

         current = ancestor;
      }

   }

   public final void addChild(SyncTreeNode aNode, OTString aType) {
      // A null node or a null value is ignored.
      if (aNode != null && aType != null) {
         this.removeFromParent(aNode);
         int length = this.children.Length();

         // Only the first child with the same matchKey and value is replaced, and a child with the
         // same key but a different value is kept. Example: with child (k, "a") present, adding
         // (k, "b") leaves both.
         for(int i = 0; i < length; ++i) {
            SyncTreeNode child = this.children.GetAt(i);
            OTString childValue = this.childValues.GetAt(i);
            if (child != null && aNode.matchKey != null && aNode.matchKey.equalsOther(child.matchKey) && childValue != null && childValue.equalsOther(aType)) {
               this.children.RemoveAt(i);
               this.childValues.RemoveAt(i);
               break;
            }
         }

         this.children.Append(aNode);
         // The node is unlinked from its previous parent only if that parent still lists a child
         // with its key; after that it points to this node.
         if (this.isAttachable()) {
            if (aNode.parent != null && aNode.parent.hasMatchingChild(aNode)) {
               aNode.parent.removeChild(aNode);
            }

            aNode.parent = this;
         }

         // The stored value is a new OTString built from aType.
         OTString valueCopy = new OTString(aType);
         this.childValues.Append(valueCopy);
      }
   }

   private boolean isAttachable() {
      // A non-root node uses its parent's attachable flag rather than its own, and a root uses its
      // own flag.
      return this.parent == null ? this.attachable : this.parent.attachable;
   }

   private boolean hasMatchingChild(SyncTreeNode aNode) {
      if (aNode == null) {
         return false;
      } else {
         int length = this.children.Length();

         for(int i = 0; i < length; ++i) {
            SyncTreeNode child = this.children.GetAt(i);
            if (child != null && aNode.matchKey != null && aNode.matchKey.equalsOther(child.matchKey)) {
               return true;
            }
         }

         return false;
      }
   }

   private void removeChild(SyncTreeNode aNode) {
      if (aNode != null) {
         int length = this.children.Length();

         // Removes only the first child whose matchKey equals the given node's non-null key, from
         // both lists.
         for(int i = 0; i < length; ++i) {
            SyncTreeNode child = this.children.GetAt(i);
            if (child != null && aNode.matchKey != null && child.matchKey != null && aNode.matchKey.equalsOther(child.matchKey)) {
               if (child.parent == this) {
                  child.parent = null;
               }

               this.children.RemoveAt(i);
               this.childValues.RemoveAt(i);
               break;
            }
         }

      }
   }
}
