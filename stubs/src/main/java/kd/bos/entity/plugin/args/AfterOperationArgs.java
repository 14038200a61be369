// Stand-in for the platform: after an operation's transaction.
package kd.bos.entity.plugin.args;

public class AfterOperationArgs {
}
