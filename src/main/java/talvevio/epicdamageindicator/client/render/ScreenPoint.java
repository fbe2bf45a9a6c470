/*
 * GUI-space position of a projected world point plus its distance-based size factor.
 */
package talvevio.epicdamageindicator.client.render;

public record ScreenPoint(float x, float y, float scale) {
}
