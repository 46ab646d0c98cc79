/*
 * Stand-in for the smapps ad SDK, which no registry serves and which is not rebuilt here. The game
 * only hands itself to the ad helper as a listener; nothing calls a member of it.
 */
package smapps;

public interface AdListener {
}
