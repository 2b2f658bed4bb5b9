package com.dorsafen.insight.agent.api;

/**
 * The user of a session, reported with it when given to Agent.initialise.
 */
public class UserInfo extends AbstractJsonEntity {
}
