/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.form;

public class OpenStyle {
    private ShowType showType;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
