/*
 * Enumerates the damage-number animation modes selectable in the client config.
 */
package talvevio.epicdamageindicator.config;

public enum AnimationMode {
    FLOATING,
    POPUP,
    ACCUMULATED,
    RISING,
    SLIDING,
    ASCEND,
    WAVE,
    ARC,
    DUNGEON, 
    MAPLE
}
