// Stand-in for the platform: what a popup calls back when it closes.
package kd.bos.form;

public class CloseCallBack {
}
