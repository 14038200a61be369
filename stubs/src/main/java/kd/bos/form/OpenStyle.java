// Stand-in for the platform: how a form opens.
package kd.bos.form;

public class OpenStyle {
    public ShowType showType;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
