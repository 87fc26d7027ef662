/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.form;

public enum ShowType {
    MainNewTabPage
}
