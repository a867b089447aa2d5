package app.explorer;

/**
 * Holds only static helpers; being abstract, it cannot be instantiated directly.
 */
abstract class FlagUtils {
    /**
     * Returns true when the first three flags are set and the last two are not.
     */
    static boolean checkFlags(boolean topBarIcons, boolean leftNavigationIcon,
                              boolean sharePrintIcon, boolean searchBar, boolean progressBarVisibility) {
        return topBarIcons && leftNavigationIcon && sharePrintIcon && !searchBar
                && !progressBarVisibility;
    }

}
