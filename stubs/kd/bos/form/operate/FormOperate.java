/* Stand-in for the host ERP platform's API, not the platform itself (see README). */
package kd.bos.form.operate;

public class FormOperate {
    private final String operateKey;

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
