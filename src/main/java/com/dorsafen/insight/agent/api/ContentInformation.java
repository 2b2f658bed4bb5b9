package com.dorsafen.insight.agent.api;

/**
 * What the agent is told about the content of a session (Agent.setContentInformation).
 */
public interface ContentInformation {
}
