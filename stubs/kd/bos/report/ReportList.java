/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.report;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Control;

/**
 * The report's grid; it also plays its own report model and selection state.
 */
public class ReportList extends Control {
    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private int[] selectedRows = new int[0];

    public ReportList(String key) {
        super(key);
    }

    /** Host side: the rows that the list shows. */
    public DynamicObjectCollection getRows() {
        return rows;
    }

    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    /** Host side: the user ticks these rows. */
    public void select(int... rows) {
        this.selectedRows = rows;
    }

    public ReportList getAbstractReportModel() {
        return this;
    }

    public ReportList getReportModel() {
        return this;
    }

    public ReportList getEntryState() {
        return this;
    }

    public int getRowCount() {
        return rows.size();
    }

    public DynamicObject getRowData(int index) {
        return rows.get(index);
    }

    public int[] getSelectedRows() {
        return selectedRows;
    }
}
