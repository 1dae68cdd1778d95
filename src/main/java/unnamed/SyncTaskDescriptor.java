/*
 * Holds a priority and a target DataSetDescriptor, both set by the constructor and read through
 * getters.
 */
package unnamed;

public class SyncTaskDescriptor extends ComparableObject {
   protected int priority;
   protected DataSetDescriptor target;

   public SyncTaskDescriptor(int inPriority, DataSetDescriptor inTarget) {
      this.priority = inPriority;
      this.target = inTarget;
   }

   public final int getPriority() {
      return this.priority;
   }

   public final DataSetDescriptor getTarget() {
      return this.target;
   }
}
