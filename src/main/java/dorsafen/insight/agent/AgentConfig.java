/*
 * Holds no fields or methods; Agent only passes instances along.
 */
package dorsafen.insight.agent;

public class AgentConfig {
}
