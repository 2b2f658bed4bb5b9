/*
 * Empty type; AgentUtil.getUserInfo turns any non-null instance into an exception.
 */
package dorsafen.insight.agent.utils;

public class UserInfoHolder {
}
