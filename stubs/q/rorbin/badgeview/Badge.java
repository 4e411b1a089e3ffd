/*
 * Stand-in for QBadgeView (q.rorbin:badgeview), which no registry serves: a small working
 * replacement written for this app, with only what its callers use.
 */
package q.rorbin.badgeview;

/**
 * A number badge bound to a view.
 */
public interface Badge {

    /**
     * Moves the badge from the target's top right corner by these distances (dp when isDpValue).
     */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /**
     * Shows the number; 0 hides the badge.
     */
    Badge setBadgeNumber(int badgeNum);

    void hide(boolean animate);
}
