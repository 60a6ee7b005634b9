/*
 * The two tabs PointsFragment can show; its currentTab always holds one of them.
 */
package au.com.welvavan.evie.fragments;

enum PointsTab
{
    LEADERBOARD,
    ACHIEVEMENTS
}
