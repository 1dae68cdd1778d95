/*
 * Reattaches annotation data to the root category in two passes. First, annotations whose
 * document-link column holds no existing category rowid are associated with the root. Then,
 * categories whose parent_category_id holds no existing rowid get the root as parent and are
 * saved. Nothing runs unless AppData, the managed data context, an in-sync sync client and the
 * root category are all present.
 */
package unnamed;

import core.otFoundation.logging.otLogger;

// fixes annotations and categories whose parent category no longer exists
public final class FixOrphanedAnnotationsTask extends ComparableObject implements Task {

    @Override
    public void doTask(CancelToken options) {
        otLogger logger = otLogger.Instance();
        logger.LogDebug(String.format("Fixing orphaned data for annotations"));

        AppData appData = AppData.getInstance();
        if (appData == null)
            return;

        // get the data context
        DataContext ctx = appData.GetManagedDataContext();
        if (ctx == null)
            return;
        SyncClient syncClient = appData.GetSyncClient();
        // A missing sync client, or one that reports it is not in sync, ends the task without
        // changes.
        if (syncClient == null || !syncClient.isInSync())
            return;

        int i, count;

        PcList<LongValue> annotationRefs;
        PcList<LongValue> categoryRefs;

        AnnotationCategory rootCategory = appData.getRootCategory();
        if (rootCategory == null)
            return;

        // find the annotations whose category no longer exists
        MutableString crit1 = new MutableString(Annotation.getDocumentLinkColumn());
        // Builds a condition such as <link column> NOT IN (SELECT rowid FROM <category table>);
        // under SQL rules a NULL link is not matched while the category table has rows.
        crit1.appendString(" NOT IN (SELECT rowid FROM ");
        crit1.appendOtString(AnnotationCategory.getTableNameValue());
        crit1.appendString(")");
        FetchPredicate pred1 = new FetchPredicate(crit1, null);

        RowIdQuery q = new RowIdQuery();
        q.setTableName(Annotation.getAnnotationTableName());
        q.setWhereClause(pred1);
        annotationRefs = ctx.queryRows(q, false);
        // A null query result is treated as no rows.
        count = (annotationRefs == null) ? 0 : annotationRefs.size();
        for (i = 0; i < count; i++) {
            LongValue docRef = annotationRefs.getAt(i);
            Annotation annotation = (docRef != null) ? appData.getAnnotation(docRef.getValue()) : null;
            if (annotation != null) {
                rootCategory.associateWith(annotation);
            }
        }

        // find the categories whose parent category no longer exists
        MutableString crit2 = new MutableString("parent_category_id");
        crit2.appendString(" NOT IN (SELECT rowid FROM ");
        crit2.appendOtString(AnnotationCategory.getTableNameValue());
        crit2.appendString(")");
        FetchPredicate pred2 = new FetchPredicate(crit2, null);

        RowIdQuery q2 = new RowIdQuery();
        q2.setTableName(AnnotationCategory.getTableNameValue());
        q2.setWhereClause(pred2);
        categoryRefs = ctx.queryRows(q2, false);
        count = (categoryRefs == null) ? 0 : categoryRefs.size();
        for (i = 0; i < count; i++) {
            LongValue catRef = categoryRefs.getAt(i);
            AnnotationCategory category = (catRef != null) ? appData.getCategory(catRef.getValue()) : null;
            // The root itself can be returned when its own parent id points to no category; the
            // check below leaves its parent value untouched.
            if (category != null) {
                // don't set the category to itself as a parent
                if (category.GetObjectId() != rootCategory.GetObjectId()) {
                    category.putInt64AtColumnNamed("parent_category_id", rootCategory.GetObjectId());
                    category.Save();
                }
            }
        }
    }

    @Override
    public String TaskName() { return "com.melvovio.biblestudy.annotations.fixOrphanedData"; }

}
