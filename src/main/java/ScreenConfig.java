/**
 * Holds mutable static screen and cell sizes, and LayoutConstants reads the screen sizes once.
 */
final class ScreenConfig {

    static int cellSize     = 16;
    static int screenWidth  = 320;
    static int screenHeight = 240;
}
