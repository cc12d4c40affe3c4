/**
 * Computes screen-relative layout positions from ScreenConfig once, when this interface
 * initializes, so later changes to ScreenConfig do not update them.
 */
interface LayoutConstants {
    int halfScreenWidth  = ScreenConfig.screenWidth  >> 1;
    /**
     * With a width of 320, the half is 160 and the quarter is 80.
     */
    int quarterScreenWidth = (ScreenConfig.screenWidth - halfScreenWidth) >> 1;
    int footerTop = ScreenConfig.screenHeight - 56;
    int menuTop = ScreenConfig.screenHeight - 60;
    int menuBottom = ScreenConfig.screenHeight - 60;
    int sidebarLeft = ScreenConfig.screenWidth - 20;
    int centerX = (ScreenConfig.screenHeight >> 1) + 40;
    int rightEdge = ScreenConfig.screenWidth - 10;
}
