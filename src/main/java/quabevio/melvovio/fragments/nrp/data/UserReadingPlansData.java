/*
 * Holds a reading plan with the list of installed templates. The constructor replaces the default
 * empty list with the caller's list, so passing null makes getInstalled return null.
 */
package quabevio.melvovio.fragments.nrp.data;

import java.util.ArrayList;
import java.util.List;

import unnamed.ReadingPlan;
import unnamed.ReadingTemplateInfo;

public class UserReadingPlansData {
    ReadingPlan plan;
    List<ReadingTemplateInfo> installed = new ArrayList<ReadingTemplateInfo>();

    public UserReadingPlansData(ReadingPlan plan, List<ReadingTemplateInfo> installed) {
        this.plan = plan;
        this.installed = installed;
    }

    public List<ReadingTemplateInfo> getInstalled() {
        return installed;
    }


    public ReadingPlan getPlan() {
        return plan;
    }

}
