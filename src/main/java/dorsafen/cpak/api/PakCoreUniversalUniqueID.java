package dorsafen.cpak.api;

/**
 *             A universal unique identifier, such as a content key id given to
 *             PakCoreDescramblingSession::updateKeyId().
 *
 */
public abstract class PakCoreUniversalUniqueID {
}
