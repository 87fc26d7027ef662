package kd.scmc;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.ReportView;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Plays the platform for the tests: data, login and report forms laid out with their controls.
 */
public final class ReportForms {
    public static final long USER = 7L;

    private ReportForms() {
    }

    /** Fresh data; the user logs into the org and holds the entity's permission on the purchase orgs given. */
    public static void login(long org, String entity, long... permittedPurchaseOrgs) {
        QueryServiceHelper.clear();
        RequestContext.login(USER, org);
        for (long permitted : permittedPurchaseOrgs) {
            QueryServiceHelper.insert("bos_orgview", "org", permitted, "view", "02");
            QueryServiceHelper.insert("perm_userorg", "user", USER, "entity", entity, "org", permitted);
        }
    }

    /** A report form with F7 fields, a toolbar and a report list; its plug-in is attached when opened. */
    public static ReportView form(String formId, String... f7Fields) {
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.setFormId(formId);
        List<Control> controls = new ArrayList<>();
        for (String field : f7Fields) {
            controls.add(new BasedataEdit(field));
        }
        controls.add(new Toolbar("toolbarap"));
        controls.add(new ReportList("reportlistap"));
        return new ReportView(parameter, controls.toArray(new Control[0]));
    }

    public static BeforeF7SelectEvent clickF7(ReportView view, String field) {
        return view.<BasedataEdit>getControl(field).clickF7();
    }

    public static ListFilterParameter listFilter(BeforeF7SelectEvent event) {
        return ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter();
    }

    public static String lastTip(ReportView view) {
        return view.getTips().isEmpty() ? null : view.getTips().get(view.getTips().size() - 1);
    }

    public static Date day(int offset, int hour, int minute) {
        return Date.from(LocalDate.now().plusDays(offset).atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant());
    }
}
