/*
 * Maps one row of the study_guide_settings table, a key in setting_identifier and a value in
 * setting_value, onto a managed data object tied to the provider's data context. The table
 * definition is held in sTableModel, and both TableName and GetTableName read its full name from
 * it. The string, integer, boolean and floating-point accessors all read and write the same value
 * column, so the type of a setting depends on which accessor its callers use.
 */
package core.otRelatedContent.config;

import unnamed.Lazy2;
import unnamed.ManagedDataObject2;
import unnamed.OTString;
import unnamed.TableDefinition;

public class RCSetting extends ManagedDataObject2
{
  // table information
  public static final String RC_SETTINGS_TABLE_NAME_WCHAR = "study_guide_settings";
  public static final String RC_SETTINGS_ID_TYPE_COL_WCHAR = "setting_identifier";
  public static final String RC_SETTINGS_VALUE_TYPE_COL_WCHAR = "setting_value";

  public static final String RESCAN_LIBRARY_ID_WCHAR = "rescan_library";
  public static final long RESCAN_LIBRARY_ID_UDID = 1;

  public RCSetting(long inID, RCUserQueryProvider inProvider)
  {
    // A null provider gives a null data context instead of failing here; RCUserQueryProvider
    // passes itself when it wraps query rows.
    super(inID, TableName(), (inProvider != null ? inProvider.GetManagedDataContext() : null));
  }

  public static OTString TableName() { return TableModel().getFullName(); }

  @Override
  public OTString GetTableName() { return TableModel().getFullName(); }

  /**
   * Only the identifier column goes through createColumn; the value column is declared with
   * column, and TableModel hands this one shared definition to every caller.
   */
  public static Lazy2<TableDefinition> sTableModel = new Lazy2<>(() ->
  {
    TableDefinition model = new TableDefinition(RC_SETTINGS_TABLE_NAME_WCHAR);
    model.createColumn(RC_SETTINGS_ID_TYPE_COL_WCHAR, 1, 7);
    model.column(RC_SETTINGS_VALUE_TYPE_COL_WCHAR, 1);
    return model;
  });

  public static TableDefinition TableModel() { return sTableModel.get(); }

  public OTString GetSettingIdentifier() { return getStringAtColumnNamed(RC_SETTINGS_ID_TYPE_COL_WCHAR); }
  public void SetSettingIdentifier(OTString inSettingIdentifier) { putStringAtColumnNamed(RC_SETTINGS_ID_TYPE_COL_WCHAR, inSettingIdentifier); }
  public void SetSettingIdentifier(String inSettingIdentifier) { SetSettingIdentifier(new OTString(inSettingIdentifier)); }
  public OTString GetSettingValueAsString() { return getStringAtColumnNamed(RC_SETTINGS_VALUE_TYPE_COL_WCHAR); }
  public void SetSettingValueAsString(OTString inSettingValue) { putStringAtColumnNamed(RC_SETTINGS_VALUE_TYPE_COL_WCHAR, inSettingValue); }
  public void SetSettingValueAsString(String inSettingValue) { SetSettingValueAsString(new OTString(inSettingValue)); }
  public long GetSettingValueAsInt() { return getInt64AtColumnNamed(RC_SETTINGS_VALUE_TYPE_COL_WCHAR); }
  public void SetSettingValueAsInt(long inSettingValue) { putInt64AtColumnNamed(RC_SETTINGS_VALUE_TYPE_COL_WCHAR, inSettingValue); }
  /**
   * Any non-zero integer reads as true, so a stored 2 is true; the setter below writes only 1 or
   * 0.
   */
  public boolean IsSettingValueAsBool() { return (getInt64AtColumnNamed(RC_SETTINGS_VALUE_TYPE_COL_WCHAR) != 0); }
  public void SetSettingValueAsBool(boolean inSettingValue) { putInt64AtColumnNamed(RC_SETTINGS_VALUE_TYPE_COL_WCHAR, inSettingValue ? 1 : 0); }
  public double GetSettingValueAsFloat() { return getDoubleAtColumnNamed(RC_SETTINGS_VALUE_TYPE_COL_WCHAR); }
  public void SetSettingValueAsFloat(double inSettingValue) { putDoubleAtColumnNamed(RC_SETTINGS_VALUE_TYPE_COL_WCHAR, inSettingValue); }
}
