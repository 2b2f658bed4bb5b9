/*
 * Default Time source, returning the system wall clock in milliseconds since the epoch.
 */
package com.dorsafen.insight.agent.lib.time;

public class AgentTime implements Time {

    public AgentTime() {
    }

    @Override
    public Long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
